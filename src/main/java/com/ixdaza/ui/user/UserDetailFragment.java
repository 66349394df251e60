/*
 * Full-screen dialog showing one user, looked up in UserStore by the id passed in its arguments.
 * onCreate reads that id and sets the style. onCreateView binds the layout and wires the chat,
 * phone and mail items, and onViewCreated fills in the user, avatar, group names and location.
 * Choosing chat hands the id to the hosting activity as a UserOnClickListener and closes the
 * dialog. Any dismissal notifies an activity that implements OnDialogCloseListener.
 */
package com.ixdaza.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.Location;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.data.stores.LocationStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.databinding.FragmentUserDetailBinding;
import com.ixdaza.system.L;
import com.ixdaza.system.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user detail fragment allow the user see more information than the available one on the
 * user list and chat to this user.
 */
public class UserDetailFragment extends DialogFragment {
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String TAG = UserDetailFragment.class.getName();
    private Toolbar mToolbar;
    private FragmentUserDetailBinding mBinding;
    /**
     * Set once in onCreate from the arguments; getUser looks it up in UserStore again on each
     * call.
     */
    private String mUserId;

    public UserDetailFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureArguments();
        configureStyle();
    }

    private void configureArguments() {
        // The fragment must be created with arguments holding ARG_USER_ID; this runs before
        // onCreateView, so getUser has the id by the time views are bound.
        mUserId = getArguments().getString(ARG_USER_ID);
    }

    private void configureStyle() {
        // setStyle only takes effect before the dialog is created, hence its place in onCreate; no
        // title bar is needed, since the layout has its own toolbar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        mBinding = FragmentUserDetailBinding.bind(view);
        configureButtonActions();

        mToolbar = (Toolbar) view.findViewById(R.id.toolbarUserDetail);
        configureToolbar(mToolbar);

        return view;
    }

    private void configureToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.user_detail_title);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void configureButtonActions() {
        // The user is fetched once here; the phone and mail handlers keep this object and use the
        // values current when the view was created.
        final User user = getUser();
        mBinding.chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof UserOnClickListener) {
                    ((UserOnClickListener) activity).onUserClicked(mUserId, false);
                    // Dismissing leads to onDismiss, which also notifies an OnDialogCloseListener
                    // activity.
                    dismiss();
                } else {
                    L.e(TAG, "Activity is not instance of UserOnClickListener.", new Exception());
                }
            }
        });
        mBinding.phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callIntent(getActivity(), user.getPhone());
            }
        });
        mBinding.mailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.emailIntent(getActivity(), user.getEmail());
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        User user = getUser();
        bindUser(user);
        bindAvatarIcon(user);
        bindGroups(user);
        bindLocation(user);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Activities that do not implement the interface are skipped without a message.
        if (activity instanceof OnDialogCloseListener) {
            ((OnDialogCloseListener) activity).onDialogClose();
        }
    }

    private void bindUser(User user) {
        mBinding.setUser(user);
    }

    private void bindAvatarIcon(User user) {
        String thumbUrl = user.getPhotoThumbnail150Url();
        // Picasso loads the image asynchronously and places it in avatarDetail when ready.
        Picasso.with(mBinding.avatarDetail.getContext())
                .load(thumbUrl)
                .into(mBinding.avatarDetail);
    }

    private void bindGroups(User user) {
        List<String> groupNames = new ArrayList<>();
        // Group ids with no match in GroupStore are dropped, so the list can be shorter than the
        // ids.
        for (String groupId : user.getGroupIds()) {
            Group group = GroupStore.getGroup(groupId);
            if (group != null) {
                groupNames.add(group.getName());
            }
        }
        Collections.sort(groupNames);
        // Example: groups named Sales and Admin give "Admin ● Sales" after sorting; if no groups
        // resolve, the no-groups string is shown instead.
        String s = groupNames.isEmpty() ? getString(R.string.user_detail_no_groups) :
                TextUtils.join(" \u25cF ", groupNames);
        mBinding.groupNameList.setText(s);
    }

    private void bindLocation(User user) {
        String locationId = user.getLocationId();
        // A null id and an id unknown to LocationStore both hide the whole location section; only
        // a found location sets its name and returns early.
        if (locationId != null) {
            Location location = LocationStore.getLocation(locationId);
            if (location != null) {
                mBinding.locationName.setText(location.getName());
                return;
            }
        }
        mBinding.locationSection.setVisibility(View.GONE);
    }

    private User getUser() {
        return UserStore.getUser(mUserId);
    }

    /**
     * Package-private, so only classes in this package can implement it to learn that the dialog
     * closed.
     */
    interface OnDialogCloseListener {
        void onDialogClose();
    }
}
