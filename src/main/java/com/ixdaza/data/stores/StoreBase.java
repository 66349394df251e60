/*
 * Abstract type holding only a listener interface with a data-changed callback.
 */
package com.ixdaza.data.stores;

public abstract class StoreBase {
    public interface StoreBaseListener {
        void onDataChanged();
    }
}
