/*
 * Subclasses supply onLoadMore, and the list's own LinearLayoutManager is passed in so the
 * listener can read item counts and positions. All state is in the instance. On each onScrolled
 * call, previousTotal, waitingForGrowth and shrunk decide whether the count grew, shrank or stayed
 * the same, and currentPage numbers the requests.
 */
package com.ixdaza.ui.common.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for a list that loads more at its end. It calls onLoadMore when the last
 * visible row comes within VISIBLE_THRESHOLD rows of the end, then waits until the list has grown
 * (the page has arrived) before it calls again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	/**
	 * How many rows may remain below the last visible one when more is asked for.
	 */
	private static final int VISIBLE_THRESHOLD = 5;

	private final LinearLayoutManager linearLayoutManager;

	/**
	 * Item count when last looked at, after any row that onLoadMore itself added.
	 */
	private int previousTotal = 0;

	/**
	 * True while waiting for the list to grow. It starts true, so the first call waits for the
	 * first items.
	 */
	private boolean waitingForGrowth = true;

	/**
	 * Set when a shorter list replaced the previous one.
	 */
	private boolean shrunk = false;

	private int currentPage = 1;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
		this.linearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int totalItemCount = linearLayoutManager.getItemCount();

		// The count is compared with the one from the previous call. An unchanged count changes
		// nothing, so any waiting goes on.
		if (totalItemCount > previousTotal) {
			// The list grew, so the page asked for last has arrived.
			waitingForGrowth = false;
			shrunk = false;
		} else if (totalItemCount < previousTotal) {
			// A shorter list replaced it: a refresh, or a failed page that dropped its loading row.
			currentPage = 1;
			shrunk = true;
		}
		// Stored before the load check, so the next call compares against this count.
		previousTotal = totalItemCount;

		// After a shrink it asks again only on a scroll by the user (dy > 0), not on the layout
		// pass that follows the change, so a page that keeps failing is not asked for in a loop.
		if (shrunk && dy > 0) {
			waitingForGrowth = false;
			shrunk = false;
		}

		int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
		// For example, with 20 items and row 14 the last visible, 14 + 5 = 19 < 20 and nothing
		// happens; at row 15, 20 >= 20 and a page is asked for. An empty list is excluded, since
		// its last visible position of -1 plus 5 would still pass the check.
		if (!waitingForGrowth && totalItemCount > 0
				&& lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
			// Set before onLoadMore runs, so scroll callbacks during loading cannot ask a second
			// time.
			waitingForGrowth = true;
			currentPage++;
			onLoadMore(currentPage);
			// A loading row added by onLoadMore is not the growth to wait for.
			previousTotal = linearLayoutManager.getItemCount();
		}
	}

	/**
	 * current_page counts the calls since the list was last replaced by a shorter one, starting
	 * at 2 for the first page after the initial one.
	 */
	public abstract void onLoadMore(int current_page);
}
