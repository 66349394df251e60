/*
 * Binds a User and an optional info string to a list item layout. The user's full name goes to the
 * first text view; the info goes to the second text view, which is hidden when the info is null or
 * empty. Each setter records a change bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits under a lock and updates only the views whose inputs changed.
 * The static inflate and bind methods all end in the constructor, which maps the inflated view
 * tree into six slots.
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

public class FragmentUserListItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Maps view ids to slots in the binding array: slots 3 to 5 are views found by id, while slots
     * 0 to 2 (the root and the two text views) are located by mapBindings through their layout
     * tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_user_image, 3);
        sViewsWithIds.put(R.id.iv_profile_thumbnail, 4);
        sViewsWithIds.put(R.id.view_user_status, 5);
    }
    /**
     * Change bits are 0x1 for the user, 0x2 for the additional info and 0x4 for everything; the
     * starting value of -1 marks every bit dirty until the constructor's invalidateAll sets it to
     * 0x4.
     */
    private long mDirtyFlags = -1L;
    public final ImageView ivProfileThumbnail;
    public final FrameLayout layoutUserImage;
    private final FrameLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private User mUser;
    private String mUserAdditionalInfo;
    public final View viewUserStatus;
    
    public FragmentUserListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots, one for each index from 0 to 5 used below; the casts rely on the layout
        // supplying those view types at these indexes.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.ivProfileThumbnail = (ImageView) bindings[4];
        this.layoutUserImage = (FrameLayout) bindings[3];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the tag these views carried once they have been located, leaving their tags as
        // null.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.viewUserStatus = (View) bindings[5];
        setRootTag(root);
        // Forces the first executeBindings to fill both text views even if no variable is ever
        // set.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x4 alone already makes both the 0x5 and 0x6
                // masks in executeBindings match.
                mDirtyFlags = 0x4L;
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
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown variable ids return false, so callers can tell that the id does not belong to
        // this layout.
        boolean variableSet = true;
        switch (variableId) {
            case BR.user :
                setUser((User) variable);
                break;
            case BR.userAdditionalInfo :
                setUserAdditionalInfo((String) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }
    
    public void setUser(User user) {
        this.mUser = user;
        synchronized(this) {
            // The bit is set under the lock so it cannot be lost between the read and the clear in
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    public User getUser() {
        return mUser;
    }
    public void setUserAdditionalInfo(String userAdditionalInfo) {
        this.mUserAdditionalInfo = userAdditionalInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.userAdditionalInfo);
        super.requestRebind();
    }
    public String getUserAdditionalInfo() {
        return mUserAdditionalInfo;
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setter that runs during
            // binding leaves its bit for the next pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String userFullName = null;
        int additionalInfoVisibility = 0;
        User user = mUser;
        String userAdditionalInfo = mUserAdditionalInfo;
        boolean userAdditionalInfoIsEmpty = false;

        // Runs when the user or everything changed (0x1 or 0x4); with a null user the name stays
        // null and the text view is cleared.
        if ((dirtyFlags & 0x5L) != 0) {



                if (user != null) {
                    // read user.fullName
                    userFullName = user.getFullName();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // read userAdditionalInfo.isEmpty()
                userAdditionalInfoIsEmpty = (userAdditionalInfo != null ? userAdditionalInfo.length() : 0) == 0;
            if((dirtyFlags & 0x6L) != 0) {
                if(userAdditionalInfoIsEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read userAdditionalInfo.isEmpty() ? View.GONE : View.VISIBLE
                additionalInfoVisibility = ((userAdditionalInfoIsEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, userFullName);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Text and visibility are set together, so a view is hidden whenever the new info is
            // empty, whatever text it held before.
            TextViewBindingAdapter.setText(this.mboundView2, userAdditionalInfo);
            this.mboundView2.setVisibility(additionalInfoVisibility);
        }
    }
    // Inflate
    public static FragmentUserListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentUserListItemBinding>inflate(inflater, R.layout.fragment_user_list_item, root, attachToRoot, bindingComponent);
    }
    public static FragmentUserListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserListItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout tag check applies
        // here too.
        return bind(inflater.inflate(R.layout.fragment_user_list_item, null, false), bindingComponent);
    }
    public static FragmentUserListItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserListItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of this layout carries this exact tag; any other view is rejected before
        // binding, so the slot casts cannot fail on a different layout.
        if (!"layout/fragment_user_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentUserListItemBinding(bindingComponent, view);
    }
}
