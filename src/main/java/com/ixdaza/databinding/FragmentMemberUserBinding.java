/*
 * Fills one member row from two independent variables, a User and an additional-info string, each
 * with its own dirty bit, so changing one leaves the other's views untouched. setUser,
 * setUserAdditionalInfo and invalidateAll set bits and request a rebind. executeBindings clears
 * the bits under the object lock and writes only the views whose bits were set. The thumbnail and
 * status views carry no expressions and are exposed as public fields for code to fill.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.User;
import com.ixdaza.ui.common.util.BindingUtils;

/**
 * Binds one user row of a member list: a name text and an additional-info text that is hidden
 * when the info is null or empty, plus the thumbnail and status views that code fills.
 */
public class FragmentMemberUserBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private User mUser;
    private String mUserAdditionalInfo;
    private long mDirtyFlags;
    /**
     * Public and never written by this class after the constructor; callers fill them directly.
     */
    public final ImageView ivProfileThumbnail;
    public final View viewUserStatus;
    private final FrameLayout rootLayout;
    private final TextView tvAdditionalInfo;
    private final TextView tvUserName;

    public FragmentMemberUserBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Five views: tagged ones at 0 to 2 (root, name, additional info) and the id-mapped
        // thumbnail at 3 and status view at 4.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.ivProfileThumbnail = (ImageView) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvAdditionalInfo = (TextView) bindings[2];
        this.tvAdditionalInfo.setTag(null);
        this.tvUserName = (TextView) bindings[1];
        this.tvUserName.setTag(null);
        // No tag is cleared here, as this view is found by id rather than by a binding tag.
        this.viewUserStatus = (View) bindings[4];
        this.setRootTag(root);
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        User user = this.mUser;
        // Both variables are read once, after the lock, so one pass works from a single pair of
        // values.
        String userAdditionalInfo = this.mUserAdditionalInfo;
        String userFullName = null;
        int additionalInfoVisibility = 0;
        // Bit 1 comes from setUser, bit 2 from setUserAdditionalInfo and bit 4 from invalidateAll.
        // Mask 5 covers the name and mask 6 the additional info.
        if ((dirtyFlags & 5L) != 0L) {
            // A null user leaves the name null, so the text view is cleared.
            if (user != null) {
                userFullName = user.getFullName();
            }
        }
        // For example setUser alone gives flags 1: 1 & 5 is 1, so the name is rewritten, and 1 & 6
        // is 0, so the additional-info text and visibility are left as they were.
        if ((dirtyFlags & 6L) != 0L) {
            additionalInfoVisibility = BindingUtils.visibleByString(userAdditionalInfo);
        }

        if ((dirtyFlags & 5L) != 0L) {
            TextViewBindingAdapter.setText(this.tvUserName, userFullName);
        }
        if ((dirtyFlags & 6L) != 0L) {
            TextViewBindingAdapter.setText(this.tvAdditionalInfo, userAdditionalInfo);
            // Visibility is set in the same block as the text, so the two change together in every
            // pass.
            this.tvAdditionalInfo.setVisibility(additionalInfoVisibility);
        }
    }

    public static FragmentMemberUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentMemberUserBinding>inflate(inflater, R.layout.fragment_member_user, root, attachToRoot, bindingComponent);
    }

    public static FragmentMemberUserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberUserBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_member_user, null, false), bindingComponent);
    }

    public static FragmentMemberUserBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberUserBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_member_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentMemberUserBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 means "everything"; each setter sets its own lower bit.
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Ids other than the two declared ones return false; a wrong type for either id throws
     * ClassCastException at its cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 6 is the user variable.
            case BR.user:
                this.setUser((User) variable);
                break;
            // Id 7 is the userAdditionalInfo variable.
            case BR.userAdditionalInfo:
                this.setUserAdditionalInfo((String) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setUser(User user) {
        this.mUser = user;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    public User getUser() {
        return this.mUser;
    }

    /**
     * Sets bit 2 only, so the next pass rewrites the additional info and its visibility but not
     * the name.
     */
    public void setUserAdditionalInfo(String userAdditionalInfo) {
        this.mUserAdditionalInfo = userAdditionalInfo;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.userAdditionalInfo);
        super.requestRebind();
    }

    public String getUserAdditionalInfo() {
        return this.mUserAdditionalInfo;
    }

    /**
     * Nothing inside the User is observed, so a new full name shows only after setUser or
     * invalidateAll.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Maps the two views that have ids but no binding tag to their slots 3 and 4 in the array
        // mapBindings returns.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_profile_thumbnail, 3);
        sViewsWithIds.put(R.id.view_user_status, 4);
    }
}
