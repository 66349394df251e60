/*
 * Binds a TemplateItem to one row of fragment_item_template. The constructor finds the root and
 * three text views, and setItem or invalidateAll set a bit in mDirtyFlags before asking for a
 * rebind. executeBindings takes and clears the bits under the object lock, then writes the item's
 * subject, content and insert-time text. Every static inflate and bind overload ends in the
 * constructor, once bind has checked the root's layout tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.TemplateItem;

/**
 * Binding for fragment_item_template, with one variable: the TemplateItem whose subject, content and insert time
 * fill the row.
 */
public class FragmentItemTemplateBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private TemplateItem mItem;
    /**
     * Bits of changes not yet applied; the setters and the binding pass touch it only inside
     * synchronized blocks.
     */
    private long mDirtyFlags;
    private final LinearLayout rootLayout;
    private final TextView tvContent;
    private final TextView tvInserted;
    private final TextView tvSubject;

    public FragmentItemTemplateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Finds the four tagged views by binding index; the casts below need 0 to be the root
        // LinearLayout, 1 the subject, 2 the content and 3 the insert time.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvContent.setTag(null);
        this.tvInserted = (TextView) bindings[3];
        this.tvInserted.setTag(null);
        this.tvSubject = (TextView) bindings[1];
        this.tvSubject.setTag(null);
        this.setRootTag(root);
        // Overwrites the -1 above with the full-refresh bit, so the first pass fills all three
        // texts even with no item set.
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the bits under the lock the setters use keeps a bit set by a
            // concurrent setItem for the next pass rather than dropping it.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // A single read of the field, so subject, content and insert time all come from one
        // TemplateItem.
        TemplateItem item = this.mItem;
        String itemSubject = null;
        String itemContent = null;
        CharSequence itemInserted = null;
        // Bit 1 comes from setItem and bit 2 from invalidateAll. Mask 3 covers both.
        if ((dirtyFlags & 3L) != 0L) {
            // A null item leaves all three texts null, so the views are cleared.
            if (item != null) {
                itemSubject = item.getSubject();
                itemContent = item.getContent();
                itemInserted = item.getInsertedAsString();
            }
        }

        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvSubject, itemSubject);
            TextViewBindingAdapter.setText(this.tvContent, itemContent);
            TextViewBindingAdapter.setText(this.tvInserted, itemInserted);
        }
    }

    public static FragmentItemTemplateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemTemplateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentItemTemplateBinding>inflate(inflater, R.layout.fragment_item_template, root, attachToRoot, bindingComponent);
    }

    public static FragmentItemTemplateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemTemplateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and routed through bind, so the tag check applies here too.
        return bind(inflater.inflate(R.layout.fragment_item_template, null, false), bindingComponent);
    }

    public static FragmentItemTemplateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemTemplateBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_item_template_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentItemTemplateBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 means "everything"; each setter sets its own lower bit.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Unknown ids return false and change nothing; a value that is not a TemplateItem throws
     * ClassCastException at the cast, while null is accepted and clears the texts.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 3 is the item variable.
            case BR.item:
                this.setItem((TemplateItem) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setItem(TemplateItem item) {
        this.mItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Listeners on this binding are told first, then a rebind is requested; setting the same
        // item again still marks bit 1 and rewrites all three texts.
        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    public TemplateItem getItem() {
        return this.mItem;
    }

    /**
     * With no observed fields, an edit inside the TemplateItem stays invisible until setItem or
     * invalidateAll runs again.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds = null;
    }
}
