/*
 * Shows one conversation message row. bind fills the item, a comma-separated list of group
 * recipient names and the thumbnail of the message's creator, looked up in UserStore and shown as
 * a circle with Picasso. The constructor wires the row click and the user-area click, which
 * reports the cached creator id. It also wires an overflow menu whose actions depend on the NEW or
 * LATER inbox section. Menu actions identify their target by conversation id, passed in the first
 * id array, where chat rows use the second.
 */
package com.ixdaza.ui.common.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.databinding.FragmentItemConversationMessageBinding;
import com.ixdaza.system.CircleTransform;
import com.ixdaza.system.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ConversationMessageViewHolder extends TzListRecyclerViewAdapter.AbstractViewHolder {
    private static final String TAG = "ConversationMessageViewHolder";

    private FragmentItemConversationMessageBinding binding;
    /**
     * The creator of the current message, refreshed on every bind for the user-area click.
     */
    private String userId;

    ConversationMessageViewHolder(ViewGroup parent, TzListRecyclerViewAdapter adapter) {
        super(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_conversation_message, parent, false),
                adapter);
        binding = FragmentItemConversationMessageBinding.bind(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConversationMessageViewHolder.this.listener != null) {
                    ConversationMessageViewHolder.this.listener.onListFragmentInteraction(item);
                }
            }
        });

        // Reported separately from the row click, with only the creator's user id.
        binding.layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConversationMessageViewHolder.this.listener != null) {
                    ConversationMessageViewHolder.this.listener.onUserThumbnailClicked(userId);
                }
            }
        });

        // The adapter's section type is fixed, so visibility is decided once per holder. Lists
        // without an inbox section type show no menu button.
        binding.btnMenu.setVisibility(inboxSectionType == null ? View.GONE : View.VISIBLE);
        binding.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.inflate(R.menu.menu_inbox_item_conversation_and_chat);
                // NEW shows mark-as-read and resolve-later; LATER shows only remove-from-later.
                // Any other value logs a warning and leaves the items as inflated.
                switch (inboxSectionType) {
                    case NEW:
                        popupMenu.getMenu().findItem(R.id.action_item_mark_as_read).setVisible(true);
                        popupMenu.getMenu().findItem(R.id.action_item_resolve_later).setVisible(true);
                        popupMenu.getMenu().findItem(R.id.action_item_remove_from_later).setVisible(false);
                        break;

                    case LATER:
                        popupMenu.getMenu().findItem(R.id.action_item_mark_as_read).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.action_item_resolve_later).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.action_item_remove_from_later).setVisible(true);
                        break;

                    default:
                        L.w(
                                TAG,
                                "Unknown inbox section type: " + inboxSectionType,
                                new Exception()
                        );
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // "item" here is the MenuItem, so the bound list item is reached through
                        // ConversationMessageViewHolder.this.item.
                        switch (item.getItemId()) {
                            case R.id.action_item_mark_as_read:
                                // Unlike chat rows, the id marked as read is the conversation's,
                                // along with the item type and the message timestamp.
                                listener.onMarkAsRead(
                                        ConversationMessageViewHolder.this.item.getType(),
                                        ConversationMessageViewHolder.this.item.getConversation().getId(),
                                        ConversationMessageViewHolder.this.item.getMessage().getTs()
                                );
                                break;
                            case R.id.action_item_resolve_later:
                                // The conversation id goes in the first array with null for the
                                // second, the slot chat rows use for user ids.
                                listener.onLater(
                                        new String[]{ConversationMessageViewHolder.this.item.getConversation().getId()},
                                        null
                                );
                                break;
                            case R.id.action_item_remove_from_later:
                                listener.onRemoveFromLater(
                                        new String[]{ConversationMessageViewHolder.this.item.getConversation().getId()},
                                        null
                                );
                                break;
                            default:
                                L.e(
                                        TAG,
                                        "Unknown menu item",
                                        new Exception()
                                );
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    void bind(TzListItem item) {
        super.bind(item);

        binding.setTzListItem(item);
        binding.executePendingBindings();

        // Must run after super.bind, because bindRecipients reads the item field rather than the
        // parameter.
        bindRecipients();

        // The thumbnail shows who created the message, not who received it.
        userId = item.getMessage().getCreatedById();
        User createdBy = UserStore.getUser(userId);

        // An unknown creator leaves the user area INVISIBLE, so it keeps its space and the row
        // layout does not shift.
        if (createdBy != null) {
            binding.layoutUser.setVisibility(View.VISIBLE);

            String thumbUrl = createdBy.getPhotoThumbnail150Url();

            Picasso.with(binding.ivProfileThumbnail.getContext())
                    .load(thumbUrl)
                    .transform(new CircleTransform())
                    .into(binding.ivProfileThumbnail);
        } else {
            binding.layoutUser.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves each group recipient id through GroupStore and silently skips ids not found. It
     * sorts the names in natural String order and joins them with ", ". For example, groups named
     * "Staff" and "Admins" give "Admins, Staff". The sort is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    private void bindRecipients() {
        List<String> groupRecipients = new ArrayList<>();
        for (String groupId : item.getConversation().getGroupRecipients()) {
            Group group = GroupStore.getGroup(groupId);
            if (group != null) {
                groupRecipients.add(group.getName());
            }
        }
        Collections.sort(groupRecipients);

        List<String> recipients = new ArrayList<>();
        // The combined list currently holds only group names; it is the single list joined and
        // tested below.
        recipients.addAll(groupRecipients);

        final String recipientsStr = TextUtils.join(", ", recipients);
        binding.tvRecipients.setText(recipientsStr);

        // Hidden when no group resolves, including when the conversation has no group recipients,
        // so no empty text line takes space.
        binding.tvRecipients.setVisibility(recipients.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
