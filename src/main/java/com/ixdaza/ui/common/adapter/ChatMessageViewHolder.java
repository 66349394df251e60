/*
 * Shows one chat message row. bind looks up the message's user in UserStore, binds both the item
 * and that user, and loads the user's thumbnail as a circle with Picasso. It also caches the user
 * id, which the thumbnail click hands to the listener. The overflow menu shows mark-as-read and
 * resolve-later in the NEW section, and only remove-from-later in the LATER section. Chat actions
 * identify their target by user id, passed in the second id array.
 */
package com.ixdaza.ui.common.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.databinding.FragmentItemChatMessageBinding;
import com.ixdaza.system.CircleTransform;
import com.ixdaza.system.L;

class ChatMessageViewHolder extends TzListRecyclerViewAdapter.AbstractViewHolder {
    private static final String TAG = "ChatMessageViewHolder";

    private FragmentItemChatMessageBinding binding;
    /**
     * Set on each bind, so the thumbnail click reports the user of the item currently shown rather
     * than the one the holder was created for.
     */
    private String userId;

    ChatMessageViewHolder(ViewGroup parent, TzListRecyclerViewAdapter adapter) {
        super(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_chat_message, parent, false),
                adapter);
        binding = FragmentItemChatMessageBinding.bind(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatMessageViewHolder.this.listener != null) {
                    ChatMessageViewHolder.this.listener.onListFragmentInteraction(item);
                }
            }
        });

        // Clicking the user area is reported separately from the row click, with only the cached
        // user id.
        binding.layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatMessageViewHolder.this.listener != null) {
                    ChatMessageViewHolder.this.listener.onUserThumbnailClicked(userId);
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
                // Chooses which actions appear for the section. Any other section value logs a
                // warning and leaves the menu items as the menu resource declares them.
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
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Read from the item at click time; this local shadows the cached field
                        // but holds the same id while the holder shows the same item.
                        String userId = item.getUserId();
                        switch (menuItem.getItemId()) {
                            case R.id.action_item_mark_as_read:
                                // Marking as read passes the item type, the user id and the
                                // message timestamp. The listener thus knows up to which message
                                // the chat counts as read.
                                listener.onMarkAsRead(
                                        item.getType(),
                                        userId,
                                        item.getMessage().getTs()
                                );
                                break;
                            case R.id.action_item_resolve_later:
                                // Chat ids go in the second array with null in the first;
                                // ConversationMessageViewHolder does the reverse with conversation
                                // ids.
                                listener.onLater(
                                        null,
                                        new String[]{userId}
                                );
                                break;
                            case R.id.action_item_remove_from_later:
                                listener.onRemoveFromLater(
                                        null,
                                        new String[]{userId}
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
        userId = item.getUserId();
        User user = UserStore.getUser(userId);
        binding.setUser(user);

        // Bindings are applied before the visibility changes below, so the user views already hold
        // the new item's values when they are shown.
        binding.executePendingBindings();

        // When the user is not in the store, the user area is made INVISIBLE rather than GONE. It
        // keeps its space, so rows line up whether or not the user is known.
        if (user != null) {
            binding.layoutUser.setVisibility(View.VISIBLE);

            String thumbUrl = user.getPhotoThumbnail150Url();

            // Picasso ties the request to the image view, so a newer load for a recycled row
            // replaces any earlier one still in progress.
            Picasso.with(binding.ivProfileThumbnail.getContext())
                    .load(thumbUrl)
                    .transform(new CircleTransform())
                    .into(binding.ivProfileThumbnail);
        } else {
            binding.layoutUser.setVisibility(View.INVISIBLE);
        }
    }
}
