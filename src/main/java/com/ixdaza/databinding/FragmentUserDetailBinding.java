/*
 * Binds the user detail screen to a User. The name, job title, phone, email and timezone text
 * views are filled from the user. The job title line, phone row and mail row are shown or hidden
 * through BindingUtils.visibleByString on the matching string. All other views, such as the
 * avatar, chat row, section titles and toolbar, are mapped by id and exposed as fields for other
 * code to fill. setUser or setVariable store the user, set dirty bit 0x1 and schedule a rebind.
 * invalidateAll sets 0x2, and executeBindings treats both bits alike by rereading every value.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.User;

public class FragmentUserDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    public final android.widget.ImageView avatarDetail;
    public final android.widget.RelativeLayout chatItem;
    public final android.widget.TextView groupNameList;
    public final android.widget.TextView groupSectionTitle;
    /**
     * These unnamed bound views show the full name (mboundView1) and the job title (mboundView2).
     * mboundView2 also takes its visibility from the job title.
     */
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView locationName;
    public final android.widget.RelativeLayout locationSection;
    public final android.widget.TextView locationSectionTitle;
    public final android.widget.RelativeLayout mailItem;
    public final android.widget.TextView personDetailDescriptionMail;
    public final android.widget.TextView personDetailDescriptionPhone;
    public final android.widget.ImageView personDetailIconChat;
    public final android.widget.ImageView personDetailIconMail;
    public final android.widget.ImageView personDetailIconPhone;
    public final android.widget.TextView personDetailTextChat;
    public final android.widget.TextView personDetailTextMail;
    public final android.widget.TextView personDetailTextPhone;
    public final android.widget.RelativeLayout phoneItem;
    public final android.widget.TextView timezoneName;
    public final android.widget.TextView timezoneSectionTitle;
    public final android.support.v7.widget.Toolbar toolbarUserDetail;
    // variables
    private User mUser;

    static {
        sIncludes = null;
        // Fifteen id-only views get fixed slots 8 to 22. Slots 0 to 7 are the views that carry
        // binding tags and receive data.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarUserDetail, 8);
        sViewsWithIds.put(R.id.avatar_detail, 9);
        sViewsWithIds.put(R.id.chat_item, 10);
        sViewsWithIds.put(R.id.person_detail_icon_chat, 11);
        sViewsWithIds.put(R.id.person_detail_text_chat, 12);
        sViewsWithIds.put(R.id.person_detail_icon_phone, 13);
        sViewsWithIds.put(R.id.person_detail_description_phone, 14);
        sViewsWithIds.put(R.id.person_detail_icon_mail, 15);
        sViewsWithIds.put(R.id.person_detail_description_mail, 16);
        sViewsWithIds.put(R.id.location_section, 17);
        sViewsWithIds.put(R.id.location_section_title, 18);
        sViewsWithIds.put(R.id.location_name, 19);
        sViewsWithIds.put(R.id.timezone_section_title, 20);
        sViewsWithIds.put(R.id.group_section_title, 21);
        sViewsWithIds.put(R.id.group_name_list, 22);
    }

    private long mDirtyFlags = -1;

    public FragmentUserDetailBinding(DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // 23 slots. Only the eight tag-found views (0 to 7) have their tag cleared; the id-mapped
        // ones are left as they are.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.avatarDetail = (android.widget.ImageView) bindings[9];
        this.chatItem = (android.widget.RelativeLayout) bindings[10];
        this.groupNameList = (android.widget.TextView) bindings[22];
        this.groupSectionTitle = (android.widget.TextView) bindings[21];
        this.locationName = (android.widget.TextView) bindings[19];
        this.locationSection = (android.widget.RelativeLayout) bindings[17];
        this.locationSectionTitle = (android.widget.TextView) bindings[18];
        // The phone and mail rows are containers whose visibility follows the phone and email
        // strings. Their inner text views at slots 4 and 6 get the text itself.
        this.mailItem = (android.widget.RelativeLayout) bindings[5];
        this.mailItem.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.personDetailDescriptionMail = (android.widget.TextView) bindings[16];
        this.personDetailDescriptionPhone = (android.widget.TextView) bindings[14];
        this.personDetailIconChat = (android.widget.ImageView) bindings[11];
        this.personDetailIconMail = (android.widget.ImageView) bindings[15];
        this.personDetailIconPhone = (android.widget.ImageView) bindings[13];
        this.personDetailTextChat = (android.widget.TextView) bindings[12];
        this.personDetailTextMail = (android.widget.TextView) bindings[6];
        this.personDetailTextMail.setTag(null);
        this.personDetailTextPhone = (android.widget.TextView) bindings[4];
        this.personDetailTextPhone.setTag(null);
        this.phoneItem = (android.widget.RelativeLayout) bindings[3];
        this.phoneItem.setTag(null);
        this.timezoneName = (android.widget.TextView) bindings[7];
        this.timezoneName.setTag(null);
        this.timezoneSectionTitle = (android.widget.TextView) bindings[20];
        this.toolbarUserDetail = (android.support.v7.widget.Toolbar) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags rather than ORing into them. Since executeBindings tests 0x3,
            // dropping a pending 0x1 still leaves a full rebind.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for BR.user. A non-User value fails the cast, while null is accepted
        // and is treated like a user with no data on the next pass.
        boolean variableSet = true;
        switch (variableId) {
            case BR.user :
                setUser((com.ixdaza.data.model.User) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setUser(User user) {
        this.mUser = user;
        // The bit is raised under the lock before requestRebind so the scheduled pass sees the new
        // user. For example, flags of 0 become 0x1, and 0x1 & 0x3 = 0x1 triggers the update.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    public User getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting under the lock means a setUser that lands mid-pass leaves its own
        // bit for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userFullName = null;
        // mUser is read once into a local, so every value in this pass comes from the same user
        // even if setUser runs meanwhile.
        com.ixdaza.data.model.User user = mUser;
        java.lang.String userPhone = null;
        java.lang.String userJobTitle = null;
        java.lang.String userEmail = null;
        java.lang.String userTimezone = null;
        // These zero defaults are never applied to a view. Each visibility is recomputed whenever
        // the 0x3 check passes, and the views are only touched under that same check.
        int phoneItemVisibilityUser = 0;
        int mboundView2VisibilityUser = 0;
        int mailItemVisibilityUser = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null user all five strings stay null, but visibleByString is still called
                // below for phone, job title and email. The rows' visibility in that case
                // therefore comes from how that helper treats null.
                if (user != null) {
                    // read user.fullName
                    userFullName = user.getFullName();
                    // read user.phone
                    userPhone = user.getPhone();
                    // read user.jobTitle
                    userJobTitle = user.getJobTitle();
                    // read user.email
                    userEmail = user.getEmail();
                    // read user.timezone
                    userTimezone = user.getTimezone();
                }
                // read BindingUtils.visibleByString(user.phone)
                phoneItemVisibilityUser = com.ixdaza.ui.common.util.BindingUtils.visibleByString(userPhone);
                // read BindingUtils.visibleByString(user.jobTitle)
                mboundView2VisibilityUser = com.ixdaza.ui.common.util.BindingUtils.visibleByString(userJobTitle);
                // read BindingUtils.visibleByString(user.email)
                mailItemVisibilityUser = com.ixdaza.ui.common.util.BindingUtils.visibleByString(userEmail);
        }
        // Visibility and text are written in one block, so the job title view gets both from the
        // same userJobTitle value. The timezone text has no visibility rule, and its view's
        // visibility is left untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mailItem.setVisibility(mailItemVisibilityUser);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, userFullName);
            this.mboundView2.setVisibility(mboundView2VisibilityUser);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, userJobTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.personDetailTextMail, userEmail);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.personDetailTextPhone, userPhone);
            this.phoneItem.setVisibility(phoneItemVisibilityUser);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timezoneName, userTimezone);
        }
    }
    public static FragmentUserDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentUserDetailBinding>inflate(inflater, com.ixdaza.R.layout.fragment_user_detail, root, attachToRoot, bindingComponent);
    }
    public static FragmentUserDetailBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserDetailBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflating with a null parent and no attachment goes through bind, so the tag check there
        // also guards this path.
        return bind(inflater.inflate(com.ixdaza.R.layout.fragment_user_detail, null, false), bindingComponent);
    }
    public static FragmentUserDetailBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserDetailBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's binding tag is accepted. Any other view, including
        // one with a null tag, throws and reports the tag it found.
        if (!"layout/fragment_user_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentUserDetailBinding(bindingComponent, view);
    }
}
