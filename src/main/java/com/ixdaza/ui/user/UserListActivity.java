package com.ixdaza.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixdaza.R;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.ui.common.activity.BaseActivity;

/**
 * An activity representing a list of Users. Clicking a user returns its id as the result,
 * clicking its image shows the user in the Android contacts.
 */
public class UserListActivity extends BaseActivity
        implements UserOnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.user_panel_title);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method runs when a user is clicked.
     * @param userId the user id clicked.
     * @param image true if we need to show the contact representing this user on OS, false to
     *              return the userId to chat to.
     */
    @Override
    public void onUserClicked(String userId, boolean image) {
        if (image) {
            getSupportFragmentManager();
            // An image tap shows the Android contact and keeps this list open.
            ContactsSyncUtils.showUserInAndroidContacts(this,
                    getSupportFragmentManager(), userId);
        } else {
            Intent intent = new Intent();
            // Callers read the chosen id under this key; RESULT_OK is only set on this path.
            intent.putExtra("EXTRA_USER_LIST_USER_ID", userId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
