/*
 * Shows a Group's name in one text view of a member list row. setGroup or invalidateAll set a bit
 * in mDirtyFlags and request a rebind. executeBindings clears the bits under the object lock and
 * writes the name. The static inflate and bind overloads reach the constructor only after the
 * root's layout tag has been checked.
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
import com.ixdaza.data.model.Group;

/**
 * Binding for fragment_member_group, a group row in a member list, with one variable: the Group
 * whose name the row shows.
 */
public class FragmentMemberGroupBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private Group mGroup;
    private long mDirtyFlags;
    private final FrameLayout rootLayout;
    private final TextView tvGroupName;

    public FragmentMemberGroupBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Two tagged views: index 0 is the root FrameLayout and index 1 the group name text.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvGroupName = (TextView) bindings[1];
        this.tvGroupName.setTag(null);
        this.setRootTag(root);
        // Replaces the -1 above with bit 2, so the first pass writes the name even if no group is
        // set yet.
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Zeroing under the same lock as setGroup means a group set during this pass keeps its
            // bit for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so the whole pass works from one Group even if setGroup runs meanwhile.
        Group group = this.mGroup;
        String groupName = null;
        // Bit 1 comes from setGroup and bit 2 from invalidateAll. Mask 3 covers both.
        if ((dirtyFlags & 3L) != 0L) {
            // A null group leaves the name null, so the text view is cleared.
            if (group != null) {
                groupName = group.getName();
            }
        }

        // Runs only when bit 1 or bit 2 was set; with flags 0 the text view keeps what it showed.
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvGroupName, groupName);
        }
    }

    public static FragmentMemberGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentMemberGroupBinding>inflate(inflater, R.layout.fragment_member_group, root, attachToRoot, bindingComponent);
    }

    public static FragmentMemberGroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberGroupBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_member_group, null, false), bindingComponent);
    }

    public static FragmentMemberGroupBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberGroupBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view with a different tag, or none, is refused with a RuntimeException.
        if (!"layout/fragment_member_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentMemberGroupBinding(bindingComponent, view);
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
     * True from construction until the first pass, and after each setGroup.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Unknown ids return false; a value that is not a Group throws ClassCastException at the cast,
     * while null is accepted and clears the name.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 2 is the group variable.
            case BR.group:
                this.setGroup((Group) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setGroup(Group group) {
        this.mGroup = group;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Listeners on this binding hear of the change first; setting the same group again still
        // marks bit 1 and rewrites the name.
        this.notifyPropertyChanged(BR.group);
        super.requestRebind();
    }

    public Group getGroup() {
        return this.mGroup;
    }

    /**
     * Nothing inside the Group is observed, so a renamed group shows only after setGroup or
     * invalidateAll.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // The two views are found by binding tag; none is looked up by id.
        sViewsWithIds = null;
    }
}
