/*
 * Gives typed access to the six views of the fragment_inbox_tab layout, among them two
 * SwipeRefreshLayouts, a RecyclerView, an image and a progress bar. Every inflate and bind path
 * reaches the constructor, which maps views into an array by the ids registered in the static
 * block and assigns each slot to a field. No variables are bound, so a binding pass only clears
 * the dirty flag.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixdaza.R;

public class FragmentInboxTabBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Non-zero while a binding pass is pending; executeBindings clears it.
     */
    private long mDirtyFlags;
    public final ImageView imageCenter;
    public final SwipeRefreshLayout layoutSwipeRefresh;
    public final SwipeRefreshLayout layoutSwipeRefreshEmpty;
    public final RecyclerView list;
    private final LinearLayout rootLayout;
    public final ProgressBar progressBar;

    public FragmentInboxTabBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Six slots: the root at 0 and the five ids of sViewsWithIds at 1 to 5.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.imageCenter = (ImageView) bindings[2];
        this.layoutSwipeRefresh = (SwipeRefreshLayout) bindings[4];
        this.layoutSwipeRefreshEmpty = (SwipeRefreshLayout) bindings[1];
        this.list = (RecyclerView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag once mapping has used it.
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[3];
        this.setRootTag(root);
        // Starts with flag 1 and schedules a first pass.
        this.invalidateAll();
    }

    /**
     * There is nothing to bind, so the pass just marks the binding clean.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    public static FragmentInboxTabBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentInboxTabBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentInboxTabBinding>inflate(inflater, R.layout.fragment_inbox_tab, root, attachToRoot, bindingComponent);
    }

    public static FragmentInboxTabBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and then checks the root tag in bind, so a layout whose root tag
     * differs throws here.
     */
    public static FragmentInboxTabBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_inbox_tab, null, false), bindingComponent);
    }

    public static FragmentInboxTabBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentInboxTabBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects with a RuntimeException any view not tagged as this layout, including one with
        // no tag.
        if (!"layout/fragment_inbox_tab_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentInboxTabBinding(bindingComponent, view);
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

    /**
     * This layout has no variables, so every id returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Slot numbers must stay in step with the casts in the constructor; for example the
        // progress bar id maps to slot 3, which is read as a ProgressBar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_swipe_refresh_empty, 1);
        sViewsWithIds.put(R.id.image_center, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.layout_swipe_refresh, 4);
        sViewsWithIds.put(R.id.list, 5);
    }
}
