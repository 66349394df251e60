/*
 * Holds the latest Pagination and two loading flags. loadNext asks the subclass for a bigger page
 * and marks loading, and setPagination stores the next result, clears both flags and notifies the
 * subclass.
 */
package com.ixdaza.ui.common.util;

import android.support.annotation.Nullable;

import com.ixdaza.data.model.Pagination;

public abstract class HistoryPaginator {
	@Nullable
	private String baseMessageId = null;

	@Nullable
	private Pagination pagination = null;

	boolean isLoadingPrevious = false;
	boolean isLoadingNext = false;

	public static final int PAGINATION_TAKE = 50;

	public void loadNext() {
		if (canLoadNext()) {
			// With a current take of 50, this calls onLoadNext(100).
			onLoadNext(getNextPaginationTake());
			// This blocks further loadNext calls until setPagination clears it.
			isLoadingNext = true;
		}
	}

	public abstract void onLoadNext(int take);

	public int getNextPaginationTake() {
		return pagination.getTake() + PAGINATION_TAKE;
	}

	public void setPagination(@Nullable Pagination pagination) {
		this.pagination = pagination;
		isLoadingPrevious = false;
		isLoadingNext = false;
		onNewPaginationSet(pagination);
	}

	public abstract void onNewPaginationSet(Pagination pagination);

	private boolean canLoadNext() {
		// Loading is allowed only when a pagination is set, nothing is loading, and fewer items
		// were returned than the count reported.
		return pagination != null && !isLoading() && pagination.getReturned() < pagination.getCount();
	}

	private boolean isLoading() {
		return isLoadingPrevious || isLoadingNext;
	}
}
