/*
 * Shows a Group's name, visibility and creation time in three text views of
 * fragment_group_detail_info. setGroup, or setVariable with BR.group, sets bit 0x1 in mDirtyFlags
 * and requests a rebind, while invalidateAll sets bit 0x2. executeBindings takes and clears the
 * flags under a lock, reads the group, builds the name and created labels, and writes all three
 * texts when either bit was set. The static bind methods reject a root view whose tag doesn't
 * match this layout.
 */
package com.ixdaza.databinding;

import com.ixdaza.BR;
import com.ixdaza.R;

public class FragmentGroupDetailInfoBinding extends android.databinding.ViewDataBinding  {

    @SuppressWarnings("unused")
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.ScrollView mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    // variables
    private com.ixdaza.data.model.Group mGroup;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentGroupDetailInfoBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Four slots, each a view with a bound expression: the scroll root plus text views for
        // name, visibility and creation time. Nothing is looked up by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything, and it replaces the starting value of -1, so
                // the constructor's call forces the first full pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.group is accepted. Any other id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        switch (variableId) {
            case BR.group : // group variable id
                setGroup((com.ixdaza.data.model.Group) variable);
                return true;
        }
        return variableSet;
    }

    public void setGroup(com.ixdaza.data.model.Group group) {
        this.mGroup = group;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.group);
        super.requestRebind();
    }
    public com.ixdaza.data.model.Group getGroup() {
        return mGroup;
    }

    /**
     * No observable fields are watched, since the base constructor got 0. Changes inside the Group
     * show only after setGroup or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared in one locked step, so a setGroup during this pass leaves a
        // bit set and causes another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String createdText = null;
        java.lang.CharSequence groupInsertedAsString = null;
        java.lang.String groupNameText = null;
        java.lang.String groupName = null;
        java.lang.String groupVisibilityAsString = null;
        com.ixdaza.data.model.Group group = mGroup;

        if ((dirtyFlags & 0x3L) != 0) {
            // The visibility text needs a Context, which comes from the root view. The name and
            // creation time are plain reads.
            if (group != null) {
                // read group.insertedAsString
                groupInsertedAsString = group.getInsertedAsString();
                // read group.visibilityAsString
                groupVisibilityAsString = group.getVisibilityAsString(getRoot().getContext());
                // read group.name
                groupName = group.getName();
            }
            // With a null group this gives "Created: null" and "Group name: null", while the
            // visibility view gets null because it has no label. A group named Design shows "Group
            // name: Design".
            createdText = "Created: "+groupInsertedAsString+"";
            groupNameText = "Group name: "+groupName+"";
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, groupNameText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, groupVisibilityAsString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, createdText);
        }
    }
    public static FragmentGroupDetailInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentGroupDetailInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentGroupDetailInfoBinding>inflate(inflater, R.layout.fragment_group_detail_info, root, attachToRoot, bindingComponent);
    }
    public static FragmentGroupDetailInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentGroupDetailInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_group_detail_info, null, false), bindingComponent);
    }
    public static FragmentGroupDetailInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentGroupDetailInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag that fragment_group_detail_info puts on it. Any other view,
        // including one with no tag, throws.
        if (!"layout/fragment_group_detail_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGroupDetailInfoBinding(bindingComponent, view);
    }

}
