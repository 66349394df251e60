/*
 * Wraps an inflated fragment_search_list_item view and exposes its title, subtitle and text views
 * as public fields. Every inflate overload ends in the constructor, either through DataBindingUtil
 * or through bind, which first checks the root view's layout tag. The constructor finds the three
 * text views once, using mapBindings and the id table built in the static block, so callers read
 * the fields instead of calling findViewById. The dirty flags only record whether a rebind is
 * pending: invalidateAll sets them, executeBindings clears them, and nothing is applied to the
 * views.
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
 * Binding for fragment_search_list_item. The texts are set by the adapter, so the layout has no
 * variables and this class only hands out the three text views.
 */
public class FragmentSearchListItemBinding extends ViewDataBinding {
    /**
     * Null because the layout includes no other layouts, so mapBindings has no included bindings
     * to create.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Filled in the static block at the end of the class, before any constructor runs, and read by
     * mapBindings.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * It is -1 while constructing, 1 after invalidateAll and 0 after executeBindings; only zero
     * against non-zero is ever tested.
     */
    private long mDirtyFlags;
    public final TextView xxxSubTitle;
    public final TextView xxxText;
    public final TextView xxxTitle;
    private final LinearLayout rootLayout;

    public FragmentSearchListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The array has 4 slots: slot 0 is the tagged root and slots 1 to 3 come from
        // sViewsWithIds. The count must cover every index in that table, or a lookup would fall
        // outside the array.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the layout marker means a later bind on this same view fails the tag check.
        // setRootTag then records this binding on the root.
        this.rootLayout.setTag(null);
        this.xxxSubTitle = (TextView) bindings[2];
        this.xxxText = (TextView) bindings[3];
        this.xxxTitle = (TextView) bindings[1];
        this.setRootTag(root);
        // After this hasPendingBindings reports true until the rebind it requests has run
        // executeBindings.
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

    public static FragmentSearchListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates the layout into root, attached or not as asked, and creates this
     * binding for it.
     */
    public static FragmentSearchListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentSearchListItemBinding>inflate(inflater, R.layout.fragment_search_list_item, root, attachToRoot, bindingComponent);
    }

    public static FragmentSearchListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchListItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflating with no parent means the XML layout parameters of the root are not resolved
        // against a container. bind then checks the tag of the new view.
        return bind(inflater.inflate(R.layout.fragment_search_list_item, null, false), bindingComponent);
    }

    public static FragmentSearchListItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSearchListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's marker is accepted. A view from another layout, or
        // one already bound here whose tag the constructor cleared, throws instead of being cast
        // to the wrong views.
        if (!"layout/fragment_search_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentSearchListItemBinding(bindingComponent, view);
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

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Each view id maps to its slot in the bindings array, and the slots must match the casts
        // in the constructor. For example, xxx_title is slot 1, which becomes xxxTitle.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.xxx_title, 1);
        sViewsWithIds.put(R.id.xxx_sub_title, 2);
        sViewsWithIds.put(R.id.xxx_text, 3);
    }
}
