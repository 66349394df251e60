/*
 * Data-binding class that exposes the inbox screen's TabLayout and ViewPager from an inflated
 * layout. The inflate overloads route into bind or DataBindingUtil.inflate, which only accept a
 * root tagged for this layout and then run the constructor. The constructor maps the views to
 * slots, records the binding on the root and queues one binding pass, which here only resets
 * mDirtyFlags. The flags are read and written only under the instance lock.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdaza.R;

/**
 * Binding for fragment_inbox: the tab strip and the pager that holds the inbox tabs. The layout
 * has no variables.
 */
public class FragmentInboxBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    public final ViewPager pager;
    public final TabLayout tabs;
    private final LinearLayout rootLayout;

    public FragmentInboxBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Every bit starts set; invalidateAll then lowers the flags to the single bit this layout
        // uses.
        this.mDirtyFlags = -1L;
        // Slot 0 is the root, and slots 1 and 2 come from sViewsWithIds, giving the tabs and the
        // pager.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.pager = (ViewPager) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tabs = (TabLayout) bindings[1];
        this.setRootTag(root);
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

    public static FragmentInboxBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentInboxBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentInboxBinding>inflate(inflater, R.layout.fragment_inbox, root, attachToRoot, bindingComponent);
    }

    public static FragmentInboxBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentInboxBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_inbox, null, false), bindingComponent);
    }

    public static FragmentInboxBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentInboxBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws instead of being cast into the wrong view types.
        if (!"layout/fragment_inbox_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentInboxBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        // The rebind is scheduled, not run in place; executePendingBindings would force it.
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, since invalidateAll always
            // leaves the flags at 1.
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variable ids exist here, so every id is refused.
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever causes a rebind.
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabs, 1);
        sViewsWithIds.put(R.id.pager, 2);
    }
}
