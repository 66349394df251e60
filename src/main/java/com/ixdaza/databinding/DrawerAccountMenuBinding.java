/*
 * Data-binding class that finds the drawer account menu's root and its two text views in an
 * inflated layout and exposes the text views as fields. The static inflate and bind methods all
 * end in bind or DataBindingUtil.inflate, which check the layout tag and run the constructor. The
 * constructor maps the views, clears the root's tag and schedules the first, empty binding pass.
 * mDirtyFlags tracks whether that pass is still pending and is only read or written under the
 * instance lock.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.R;

/**
 * Binding for drawer_account_menu. The layout has no variables; it only hands out the two menu
 * entries, which the drawer makes clickable.
 */
public class DrawerAccountMenuBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; it is filled in the static block at the end.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    public final TextView tvCalendarSync;
    public final TextView tvContactsSync;
    private final LinearLayout rootLayout;

    public DrawerAccountMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // -1 marks every bit dirty until invalidateAll replaces it.
        this.mDirtyFlags = -1L;
        // 3 is the slot count: slot 0 for the root, and slots 1 and 2 for the ids in
        // sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's layout tag frees it; setRootTag below records this binding on the
        // root instead.
        this.rootLayout.setTag(null);
        this.tvCalendarSync = (TextView) bindings[2];
        this.tvContactsSync = (TextView) bindings[1];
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

    public static DrawerAccountMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DrawerAccountMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DrawerAccountMenuBinding>inflate(inflater, R.layout.drawer_account_menu, root, attachToRoot, bindingComponent);
    }

    public static DrawerAccountMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DrawerAccountMenuBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.drawer_account_menu, null, false), bindingComponent);
    }

    public static DrawerAccountMenuBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DrawerAccountMenuBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged as this layout is accepted, so a view from another layout is never
        // cast into these fields.
        if (!"layout/drawer_account_menu_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new DrawerAccountMenuBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        // requestRebind schedules executeBindings rather than running it now.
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

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_contacts_sync, 1);
        sViewsWithIds.put(R.id.tv_calendar_sync, 2);
    }
}
