/*
 * Flattens search results, grouped in sections, into one list of display items and shows each as a
 * title, subtitle and text row. setData parses each section's hits through SearchUtils, turns each
 * hit into an item info tagged with the section type and drops any that yield null. Each view
 * holder remembers its bound item so a tap passes that item to the SearchOnClickListener.
 */
package com.ixdaza.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.SearchItem;
import com.ixdaza.data.model.SearchSection;
import com.ixdaza.databinding.FragmentSearchListItemBinding;
import com.ixdaza.search.SearchUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder> {

	/**
	 * Null means no results and gives a count of 0.
	 */
	private List<SearchUtils.SearchItemInfo> data;
	private final SearchOnClickListener listener;

	public SearchRecyclerViewAdapter(SearchOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public SearchRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
		                          .inflate(R.layout.fragment_search_list_item, parent, false);
		return new SearchRecyclerViewAdapter.ViewHolder(view, viewType);
	}

	@Override
	public void onBindViewHolder(final SearchRecyclerViewAdapter.ViewHolder holder, int position) {
		SearchUtils.SearchItemInfo item = data.get(position);

		// Stored on the holder so the click handler reports the row's current item after
		// recycling.
		holder.item = item;
		holder.itemBinding.executePendingBindings();

		holder.itemBinding.xxxTitle.setText(item.getTitle());
		holder.itemBinding.xxxSubTitle.setText(item.getSubTitle());
		holder.itemBinding.xxxText.setText(item.getText());
	}

	@Override
	public int getItemCount() {
		return data != null ? data.size() : 0;
	}

	public void setData(List<SearchSection> searchResults) {
		if (searchResults != null) {
			// Capacity is sized by section count; the list grows as hits are added.
			List<SearchUtils.SearchItemInfo> newData = new ArrayList<>(searchResults.size());
			for (SearchSection searchSection : searchResults) {
				List<SearchItem> hits = SearchUtils.parseHits(searchSection);

				// Sections whose hits parse to null add no rows.
				if (hits != null) {
					for (SearchItem searchItem : hits) {
						// The section type goes with each hit, so items from different sections
						// may be prepared differently.
						SearchUtils.SearchItemInfo si =
								SearchUtils.prepareSearchItemInfo(searchSection.getType(), searchItem);

						if (si != null) {
							newData.add(si);
						}
					}
				}
			}
			// The list is replaced whole rather than edited, and every row is then redrawn.
			this.data = newData;
		} else {
			this.data = null;
		}
		this.notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		FragmentSearchListItemBinding itemBinding;
		SearchUtils.SearchItemInfo item;

		public ViewHolder(View view, int viewType) {
			super(view);
			itemBinding = FragmentSearchListItemBinding.bind(view);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes whatever item was last bound to this holder.
					listener.onClick(item);
				}
			});
		}
	}

	public interface SearchOnClickListener {

		void onClick(SearchUtils.SearchItemInfo item);
	}
}
