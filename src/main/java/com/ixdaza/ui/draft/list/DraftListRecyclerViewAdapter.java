/*
 * Adapter for a list of Draft objects, each row bound through FragmentItemDraftBinding and
 * inflated from fragment_item_draft. DraftViewHolder keeps the binding and the draft it shows, and
 * bind updates both. The click listener, set once in the holder's constructor, reports whichever
 * draft is current. setItems replaces the list and redraws all rows.
 */
package com.ixdaza.ui.draft.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.Draft;
import com.ixdaza.databinding.FragmentItemDraftBinding;

import java.util.List;

/**
 * Lists drafts, one bound row each. A row click goes to the listener with the draft bound to that
 * row.
 */
public class DraftListRecyclerViewAdapter extends RecyclerView.Adapter<DraftListRecyclerViewAdapter.DraftViewHolder> {

    private final InteractionListener listener;
    private List<Draft> items;

    public DraftListRecyclerViewAdapter(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_draft, parent, false);
        return new DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        // getItemCount keeps position inside the list, so items is non-null here.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return items != null ? items.size() : 0;
    }

    /**
     * The list is kept by reference and every row is redrawn. The full-change notification is
     * what the fragment's observer waits for.
     */
    public void setItems(List<Draft> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class DraftViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created once per holder, so a recycled row reuses its binding instead of looking up its
         * views again.
         */
        private final FragmentItemDraftBinding binding;
        /**
         * Written by bind and read when a click happens. Keeping it in a field lets one listener
         * serve every draft the holder shows.
         */
        private Draft item;

        DraftViewHolder(View view) {
            super(view);
            // The binding is built from the view inflated in onCreateViewHolder.
            binding = FragmentItemDraftBinding.bind(itemView);

            // The item is read when the click happens, so a recycled holder reports the draft it
            // was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item);
                }
            });
        }

        void bind(Draft item) {
            this.item = item;
            binding.setItem(item);
            // Applies the texts now, so a recycled row never shows its previous draft.
            binding.executePendingBindings();
        }
    }

    /**
     * Receives the draft of the clicked row, as last passed to that row's bind.
     */
    public interface InteractionListener {
        void onItemClicked(Draft item);
    }
}
