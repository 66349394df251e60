/*
 * Shows a User's full name and job title in the two text views of the drawer_header layout.
 * setUser, or setVariable with BR.user, sets bit 0x1 in mDirtyFlags and asks for a rebind.
 * invalidateAll sets bit 0x2 instead. executeBindings later takes and clears the flags and
 * rewrites both texts if either bit was set. The user image, status view and arrow are public
 * fields that callers fill themselves, and the static bind methods check the root's tag before
 * building an instance.
 */
package com.ixdaza.databinding;

import com.ixdaza.BR;
import com.ixdaza.R;

public class DrawerHeaderBinding extends android.databinding.ViewDataBinding  {

    @SuppressWarnings("unused")
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with no bound expression are found by resource id, and each id is mapped to its slot
     * in the bindings array, here slots 3 to 5.
     */
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.user_image, 3);
        sViewsWithIds.put(R.id.view_user_status, 4);
        sViewsWithIds.put(R.id.image_arrow, 5);
    }
    // views
    public final android.widget.ImageView imageArrow;
    /**
     * Slots 0 to 2 hold the views that carry bound expressions: the root layout, the full-name
     * text view and the job-title text view.
     */
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    public final android.widget.ImageView userImage;
    public final android.view.View viewUserStatus;
    // variables
    private com.ixdaza.data.model.User mUser;
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * Fills the six-slot bindings array from the root, casts each slot to its view type and clears
     * the tags on the bound views. It then calls invalidateAll, so the first pass writes the texts
     * even if no user is ever set.
     */
    public DrawerHeaderBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.imageArrow = (android.widget.ImageView) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.userImage = (android.widget.ImageView) bindings[3];
        this.viewUserStatus = (android.view.View) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything, and it replaces the starting value of -1.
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
     * Only BR.user is accepted. Any other id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        switch (variableId) {
            case BR.user : // user variable id
                setUser((com.ixdaza.data.model.User) variable);
                return true;
        }
        return variableSet;
    }

    public void setUser(com.ixdaza.data.model.User user) {
        this.mUser = user;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    public com.ixdaza.data.model.User getUser() {
        return mUser;
    }

    /**
     * No observable fields are watched, since the base constructor got 0. Changes inside the User
     * object don't refresh the views; only setUser or invalidateAll do.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared together under the lock. A setUser arriving during this
        // pass sets a fresh bit and causes another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userFullName = null;
        java.lang.String userJobTitle = null;
        com.ixdaza.data.model.User user = mUser;

        // Mask 0x3 covers both the user bit and the invalidate bit. With a null user both strings
        // stay null, and null is what the text views receive.
        if ((dirtyFlags & 0x3L) != 0) {
                if (user != null) {
                    // read user.fullName
                    userFullName = user.getFullName();
                    // read user.jobTitle
                    userJobTitle = user.getJobTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, userFullName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, userJobTitle);
        }
    }
    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<DrawerHeaderBinding>inflate(inflater, R.layout.drawer_header, root, attachToRoot, bindingComponent);
    }
    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerHeaderBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.drawer_header, null, false), bindingComponent);
    }
    public static DrawerHeaderBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerHeaderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag that drawer_header puts on it. Any other view, including one
        // with no tag, throws.
        if (!"layout/drawer_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DrawerHeaderBinding(bindingComponent, view);
    }

}
