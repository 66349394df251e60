/*
 * Watches a scrolling list and asks its subclass to load more items when either end of the list
 * comes into view. On each scroll event, onScrolled copies the layout manager's first visible
 * position, the item count and the child count into fields. The two threshold checks then read
 * those fields. The previous-check runs first, so at most one of onLoadPrevious or onLoadNext
 * fires per event.
 */
package com.ixdaza.ui.common.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdaza.system.L;

public abstract class HistoryRecycleViewPaginationOnScrollTrigger extends RecyclerView.OnScrollListener {
	private static final String TAG = HistoryRecycleViewPaginationOnScrollTrigger.class.getName();

	private LinearLayoutManager linearLayoutManager;

	private int visibleItemsCount;
	private int totalItemsCount;
	private int firstVisibleItemIndex;

	/**
	 * The default of 1 is always replaced by the constructor. With a threshold of 5 and 100 items,
	 * "previous" fires once first visible plus child count reaches 95, and "next" fires while the
	 * first visible index is 5 or less.
	 */
	private int paginationThreshold = 1;

	public HistoryRecycleViewPaginationOnScrollTrigger(int paginationThreshold, LinearLayoutManager linearLayoutManager) {
		this.paginationThreshold = paginationThreshold;
		this.linearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		configureStateOnScroll(recyclerView);

		// When both conditions hold, as on a short list, only onLoadPrevious runs. For example,
		// with 3 items, threshold 1, first 0 and 3 children: 3 >= 2, so "previous" wins.
		if (shouldTriggerLoadPrevious()) {
			onLoadPrevious();
		} else if (shouldTriggerLoadNext()) {
			onLoadNext();
		}
	}

	/**
	 * Called when {@link #shouldTriggerLoadPrevious} returned true.
	 */
	public abstract void onLoadPrevious();

	/**
	 * Called when {@link #shouldTriggerLoadNext} returned true.
	 */
	public abstract void onLoadNext();

	/**
	 * This must run before the threshold checks, because they read only these fields.
	 */
	private void configureStateOnScroll(RecyclerView recyclerView) {
		visibleItemsCount = recyclerView.getChildCount();
		totalItemsCount = linearLayoutManager.getItemCount();
		firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition();

		L.d(TAG,"-------------------------------------------");
		L.d(TAG,"visibleItemsCount" + this.visibleItemsCount);
		L.d(TAG,"totalItemsCount" + this.totalItemsCount);
		L.d(TAG,"firstVisibleItemIndex" + this.firstVisibleItemIndex);
	}

	private boolean shouldTriggerLoadPrevious() {
		return isLoadPreviousThresholdExceeded();
	}

	private boolean shouldTriggerLoadNext() {
		return isLoadNextThresholdExceeded();
	}

	private boolean isLoadNextThresholdExceeded() {
		int newestVisibleMessageItemIndex = getLatestVisibleItemPosition();
		int newestMessageIndexAfterExceedingThreshold = getLoadNextThresholdPosition();

		// This is true while the first visible index is at most the threshold. An empty list
		// reports -1 (RecyclerView.NO_POSITION), which also passes.
		boolean thresholdExceeded = ( newestMessageIndexAfterExceedingThreshold >= newestVisibleMessageItemIndex);

		L.d(TAG,"load next threashold exceeded: " + thresholdExceeded);

		return thresholdExceeded;
	}

	private int getLoadNextThresholdPosition() {
		return paginationThreshold;
	}

	private boolean isLoadPreviousThresholdExceeded() {
		int lastItemPosition = getOldestVisibleItemPosition();
		int loadPreviousThresholdPosition = getLoadPreviousThresholdPosition();

		boolean thresholdExceeded = (lastItemPosition >= loadPreviousThresholdPosition);

		L.d(TAG,"load previsou threashold exceeded: " + thresholdExceeded);

		return thresholdExceeded;
	}

	private int getLoadPreviousThresholdPosition() {
		// Example: 40 items with threshold 2 give position 38.
		return totalItemsCount - paginationThreshold;
	}

	public int getLatestVisibleItemPosition() {
		int firstVisibleItem = firstVisibleItemIndex;
		L.d(TAG,"firstVisibleItem" + firstVisibleItem);

		return firstVisibleItem;
	}

	public int getOldestVisibleItemPosition() {
		// Adding the count to the first index gives one past the last visible row. For example,
		// first 10 with 5 children gives 15.
		int lastVisibleItem = firstVisibleItemIndex + visibleItemsCount;
		L.d(TAG,"lastVisibleItem" + lastVisibleItem);

		return lastVisibleItem;
	}
}
