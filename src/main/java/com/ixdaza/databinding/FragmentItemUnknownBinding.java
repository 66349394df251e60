/*
 * Shows one line of text naming the type of a TzListItem. setTzListItem or invalidateAll set a bit
 * in mDirtyFlags and request a rebind. executeBindings clears the bits under the object lock,
 * builds the text from the item's type and writes it into tvType. The inflate and bind overloads
 * all end in the constructor once the root's layout tag has been checked.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.TzListItem;

/**
 * Binding for fragment_item_unknown, the row for items of a type the list cannot show, with one
 * variable: the TzListItem, whose type the row names.
 */
public class FragmentItemUnknownBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private TzListItem mTzListItem;
    private long mDirtyFlags;
    private final FrameLayout rootLayout;
    private final TextView tvType;

    public FragmentItemUnknownBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Two tagged views: index 0 is the root FrameLayout and index 1 the type text.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvType = (TextView) bindings[1];
        this.tvType.setTag(null);
        this.setRootTag(root);
        // Leaves only bit 2 pending, so the first pass writes the text even before any item is
        // set.
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the bits under the setter's lock keeps a bit set during this pass
            // for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // One read of the field, so the type comes from a single item for the whole pass.
        TzListItem tzListItem = this.mTzListItem;
        TzListItem.Type type = null;
        String typeText = null;
        // Bit 1 comes from setTzListItem and bit 2 from invalidateAll. Mask 3 covers both.
        if ((dirtyFlags & 3L) != 0L) {
            if (tzListItem != null) {
                type = tzListItem.getType();
            }
            // For example "Unsupported item: UNKNOWN"; a null item gives "Unsupported item: null".
            typeText = "Unsupported item: " + type;
        }

        // Text is written only when one of the two bits was set; with flags 0 the view keeps its
        // last text.
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvType, typeText);
        }
    }

    public static FragmentItemUnknownBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemUnknownBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentItemUnknownBinding>inflate(inflater, R.layout.fragment_item_unknown, root, attachToRoot, bindingComponent);
    }

    public static FragmentItemUnknownBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemUnknownBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_item_unknown, null, false), bindingComponent);
    }

    public static FragmentItemUnknownBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemUnknownBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose tag differs from this layout's root tag, a missing tag included.
        if (!"layout/fragment_item_unknown_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentItemUnknownBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 means "everything"; each setter sets its own lower bit.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    /**
     * True from construction until the first executeBindings, and again after each setTzListItem.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Unknown ids return false and leave the binding untouched; a value that is not a TzListItem
     * throws ClassCastException at the cast, while null is accepted.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 5 is the tzListItem variable.
            case BR.tzListItem:
                this.setTzListItem((TzListItem) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setTzListItem(TzListItem tzListItem) {
        this.mTzListItem = tzListItem;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Listeners on this binding are told before the rebind is requested; even the same item
        // again sets bit 1 and rewrites the text.
        this.notifyPropertyChanged(BR.tzListItem);
        super.requestRebind();
    }

    public TzListItem getTzListItem() {
        return this.mTzListItem;
    }

    /**
     * Nothing is observed, so a type change inside the same item appears only after another
     * setTzListItem or invalidateAll.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds = null;
    }
}
