/*
 * Ties the loading row layout to its root FrameLayout and nothing else. With no variables, the
 * dirty flags only record that a first pass is pending. invalidateAll sets the one bit and
 * executeBindings clears it. The inflate and bind overloads all end in the constructor after the
 * root's layout tag is checked.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaza.R;

/**
 * Binding for the loading row that closes a list while more items load. It has no variables,
 * so it only maps the root frame.
 */
public class FragmentItemLoadingBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final FrameLayout rootLayout;

    public FragmentItemLoadingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Only one tagged view exists, the root at index 0.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Replaces the -1 above with bit 1, so hasPendingBindings reports true until the first
        // pass.
        this.invalidateAll();
    }

    /**
     * With no variables there is nothing to apply, so this only clears the pending flags.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    public static FragmentItemLoadingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemLoadingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The layout is attached to root only when attachToRoot is true; otherwise root serves
        // just to build the layout parameters.
        return DataBindingUtil.<FragmentItemLoadingBinding>inflate(inflater, R.layout.fragment_item_loading, root, attachToRoot, bindingComponent);
    }

    public static FragmentItemLoadingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemLoadingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then checks the root's tag through bind.
        return bind(inflater.inflate(R.layout.fragment_item_loading, null, false), bindingComponent);
    }

    public static FragmentItemLoadingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemLoadingBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's root tag, a null tag included, is refused with a
        // RuntimeException.
        if (!"layout/fragment_item_loading_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentItemLoadingBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variable ids exist here, so every id is refused.
        return false;
    }

    /**
     * Nothing is observed, so no field change can ever request a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // No views are located by id; the root is found through its binding tag alone.
        sViewsWithIds = null;
    }
}
