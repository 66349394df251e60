/*
 * Binds the loading-row layout, a single FrameLayout with no variables, so the class only runs the
 * dirty-flag cycle of the data binding base class. The static inflate and bind methods create or
 * check the view tree and then call the constructor. The constructor maps the one view, clears its
 * binding tag and marks the binding dirty. executeBindings then clears that flag without touching
 * any view.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;

public class FragmentSearchListItemLoadingBinding extends ViewDataBinding {

    /**
     * Both stay null because the layout has no included layouts and no id-only views, so
     * mapBindings finds its single slot by its binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final android.widget.FrameLayout rootFrame;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts with every bit set so the binding counts as pending even before the constructor
     * reaches invalidateAll, which then narrows it to 0x1.
     */
    private long mDirtyFlags = -1;

    public FragmentSearchListItemLoadingBinding(DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // One slot: index 0 is the root FrameLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports true from construction until the first executeBindings pass sets the flags
            // back to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are reset under the lock, but no view is bound, so the pass only clears
        // them.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    public static FragmentSearchListItemLoadingBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSearchListItemLoadingBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentSearchListItemLoadingBinding>inflate(inflater, com.ixdaza.R.layout.fragment_search_list_item_loading, root, attachToRoot, bindingComponent);
    }
    public static FragmentSearchListItemLoadingBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSearchListItemLoadingBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.ixdaza.R.layout.fragment_search_list_item_loading, null, false), bindingComponent);
    }
    public static FragmentSearchListItemLoadingBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSearchListItemLoadingBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The layout's binding tag marks a root of this layout. Any other view fails the equals
        // check and throws. A view with a null tag also fails, and the message then shows "null".
        if (!"layout/fragment_search_list_item_loading_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSearchListItemLoadingBinding(bindingComponent, view);
    }
}
