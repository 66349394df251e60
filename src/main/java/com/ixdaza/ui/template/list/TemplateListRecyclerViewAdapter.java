package com.ixdaza.ui.template.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.TemplateItem;
import com.ixdaza.databinding.FragmentItemTemplateBinding;

import java.util.List;

/**
 * Lists templates, one bound row each. A row click goes to the listener with the template bound
 * to that row.
 */
public class TemplateListRecyclerViewAdapter extends RecyclerView.Adapter<TemplateListRecyclerViewAdapter.TemplateViewHolder> {

    private final InteractionListener listener;
    private List<TemplateItem> items;

    public TemplateListRecyclerViewAdapter(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_template, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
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
    public void setItems(List<TemplateItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private final FragmentItemTemplateBinding binding;
        private TemplateItem item;

        TemplateViewHolder(View view) {
            super(view);
            binding = FragmentItemTemplateBinding.bind(itemView);

            // The item is read when the click happens, so a recycled holder reports the template it
            // was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item);
                }
            });
        }

        void bind(TemplateItem item) {
            this.item = item;
            binding.setItem(item);
            // Applies the texts now, so a recycled row never shows its previous template.
            binding.executePendingBindings();
        }
    }

    public interface InteractionListener {
        void onItemClicked(TemplateItem item);
    }
}
