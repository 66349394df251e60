/*
 * Maps a list of TzListItem objects to rows, choosing a view holder class from each item's type.
 * It can also add one loading row after the items. setLoading adds that row and setData replaces
 * the list and removes it; both refresh the whole list. The listener and inbox section type are
 * fixed at construction and copied into every holder. onBindViewHolder hands each non-loading
 * holder its item through bind.
 */
package com.ixdaza.ui.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.stores.InboxStore;
import com.ixdaza.databinding.FragmentItemUnknownBinding;
import com.ixdaza.system.L;
import com.ixdaza.ui.common.listener.OnTzListFragmentInteractionListener;

import java.util.List;

public class TzListRecyclerViewAdapter extends RecyclerView.Adapter<TzListRecyclerViewAdapter.AbstractViewHolder> {
    private static final String TAG = "TzListRecyclerViewAdapter";

    /**
     * Row view types; TYPE_LOADING comes from the row's position, the others from the item's type.
     */
    private static final int TYPE_CONVERSATION_MESSAGE = 0;
    private static final int TYPE_CHAT_MESSAGE = 1;
    private static final int TYPE_EVENT = 2;
    private static final int TYPE_UNKNOWN = 3;
    private static final int TYPE_LOADING = 4;

    private final OnTzListFragmentInteractionListener listener;
    private final InboxStore.InboxSectionType inboxSectionType;

    /**
     * The caller's list is kept by reference, not copied, so it should not change without a
     * following setData.
     */
    private List<TzListItem> data;
    /**
     * When true, one extra row after the data shows the loading view.
     */
    private boolean loading;

    public TzListRecyclerViewAdapter(OnTzListFragmentInteractionListener listener,
                                     InboxStore.InboxSectionType inboxSectionType) {
        this.listener = listener;
        this.inboxSectionType = inboxSectionType;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractViewHolder holder;

        switch (viewType) {
            case TYPE_CONVERSATION_MESSAGE:
                holder = new ConversationMessageViewHolder(parent, this);
                break;
            case TYPE_CHAT_MESSAGE:
                holder = new ChatMessageViewHolder(parent, this);
                break;
            case TYPE_EVENT:
                holder = new CalendarEventViewHolder(parent, this);
                break;
            case TYPE_LOADING:
                holder = new LoadingViewHolder(parent, this);
                break;
            case TYPE_UNKNOWN:
            default:
                holder = new UnknownViewHolder(parent, this);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final AbstractViewHolder holder, int position) {
        // The loading row has no backing item; its position equals data.size(), so data.get would
        // be out of range.
        if (holder.getItemViewType() != TYPE_LOADING) {
            TzListItem item = data.get(position);
            holder.bind(item);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 items while loading give 4 rows, and null data while loading gives
        // exactly 1 row.
        return (data != null ? data.size() : 0) + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The loading row is always last. With null data it is the only row, so position 0 is the
        // loading row.
        if (loading && (data == null || position == data.size())) {
            viewType = TYPE_LOADING;
        } else {
            // Event notifications and events share the calendar event holder.
            switch (data.get(position).getType()) {
                case CONVERSATION:
                    viewType = TYPE_CONVERSATION_MESSAGE;
                    break;
                case CHAT:
                    viewType = TYPE_CHAT_MESSAGE;
                    break;
                case EVENT_NOTIFICATION:
                case EVENT:
                    viewType = TYPE_EVENT;
                    break;
                // Any other item type is logged and shown with the unknown-item layout instead of
                // failing.
                default:
                    L.w(TAG, "Unkown type", new Exception());
                    viewType = TYPE_UNKNOWN;
            }
        }
        return viewType;
    }

    public void setData(List<TzListItem> data) {
        this.data = data;
        // New data always ends the loading state, so the loading row disappears with the first
        // data set.
        this.loading = false;
        notifyDataSetChanged();
    }

    public void setLoading() {
        // Adds the loading row after whatever data is already present, without clearing it.
        this.loading = true;
        notifyDataSetChanged();
    }

    /**
     * Base for every row holder. It copies the adapter's listener and section type when
     * constructed. Subclasses must call super.bind so the item field is set before their click
     * listeners read it.
     */
    static abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
        protected TzListItem item;
        protected final OnTzListFragmentInteractionListener listener;
        protected final InboxStore.InboxSectionType inboxSectionType;

        AbstractViewHolder(View itemView, TzListRecyclerViewAdapter adapter) {
            super(itemView);
            listener = adapter.listener;
            inboxSectionType = adapter.inboxSectionType;
        }

        void bind(TzListItem item) {
            this.item = item;
        }
    }

    private class UnknownViewHolder extends AbstractViewHolder {
        private FragmentItemUnknownBinding binding;

        /**
         * Shows the item through the unknown-item layout, for types the adapter does not
         * recognise.
         */
        UnknownViewHolder(ViewGroup parent, TzListRecyclerViewAdapter adapter) {
            super(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_item_unknown, parent, false),
                    adapter);
            binding = FragmentItemUnknownBinding.bind(itemView);
        }

        @Override
        void bind(TzListItem item) {
            super.bind(item);
            binding.setTzListItem(item);
        }
    }

    private class LoadingViewHolder extends AbstractViewHolder {

        LoadingViewHolder(ViewGroup parent, TzListRecyclerViewAdapter adapter) {
            super(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_item_loading, parent, false),
                    adapter);
        }

        /**
         * Loading rows carry no item; onBindViewHolder does not call bind for them anyway.
         */
        @Override
        void bind(TzListItem item) {
            // NOP
        }
    }
}
