/*
 * Shows the inbox's recent items as single-text rows, each a type label followed by a name, and
 * passes a tapped row's item to the listener. setData swaps in the list and redraws every row;
 * each holder wires its click once when created and gets its item through bind.
 */
package com.ixdaza.ui.inbox;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.databinding.FragmentInboxRecentItemBinding;
import com.ixdaza.system.L;

import java.util.List;

public class InboxTabRecentsRecyclerViewAdapter extends RecyclerView.Adapter<InboxTabRecentsRecyclerViewAdapter.RecentsViewHolder> {

    private static final String TAG = "InboxTabRecentsRecyclerViewAdapter";
    private final InboxTabRecentsFragment.OnInteractionListener listener;
    /**
     * Null until setData is first called; getItemCount treats that as an empty list, so no row is
     * bound before then.
     */
    private List<RecentListItem> data;

    public InboxTabRecentsRecyclerViewAdapter(InboxTabRecentsFragment.OnInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecentsViewHolder holder, int position) {
        RecentListItem item = data.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void setData(List<RecentListItem> data) {
        // Keeps the given list and redraws all rows rather than working out per-item changes;
        // passing null empties the list.
        this.data = data;
        notifyDataSetChanged();
    }

    class RecentsViewHolder extends RecyclerView.ViewHolder {
        private FragmentInboxRecentItemBinding binding;
        /**
         * Set by bind and read when the row is clicked, so a recycled row reports its current
         * item, not the one it was created for.
         */
        protected RecentListItem item;

        RecentsViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_inbox_recent_item, parent, false));
            binding = FragmentInboxRecentItemBinding.bind(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item);
                }
            });
        }

        void bind(RecentListItem item) {
            this.item = item;
            String name = null;
            String icon = null;
            // The type picks the label and which related object supplies the name, e.g. a
            // CONVERSATION with subject Budget shows "Conversation: Budget".
            switch (item.getType()) {
                case CONVERSATION:
                    icon = "Conversation:";
                    name = item.getConversation().getSubject();
                    break;
                case CHAT:
                    icon = "Chat:";
                    name = item.getUser().getFullName();
                    break;
                case EVENT:
                    icon = "Event:";
                    name = item.getEvent().getName();
                    break;
                case GROUP:
                    icon = "Group:";
                    name = item.getGroup().getName();
                    break;
                default:
                    // The fresh Exception records the stack trace of where the unknown type
                    // arrived.
                    L.e(TAG, "Unknown recents item type: " + item.getType(), new Exception());
            }

            binding.tvRecent.setText(icon + " " + name);
            // Applies the new text now rather than on the next frame.
            binding.executePendingBindings();
        }
    }

}
