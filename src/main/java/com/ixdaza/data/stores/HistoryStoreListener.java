/*
 * Two callbacks for a listener: data changed, or loading failed.
 */
package com.ixdaza.data.stores;

public interface HistoryStoreListener {
    void onDataChanged();

    void onLoadingFailed();
}
