/*
 * Covers the first start and sign-in. With no account, MainActivity is started and paused while
 * LoginActivity takes a code. A correct code must finish login with RESULT_OK and store a token,
 * and after resuming, the main activity must load the current user and show the three-tab inbox.
 * An empty code must give a field error, and a wrong code an error dialog, while the login form
 * stays up.
 */
package com.ixdaza.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.ui.inbox.InboxFragment;
import com.ixdaza.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends AppTestBase {

    @Test
    public void startsSignsInWithCodeAndShowsInbox() throws Exception {
        // There is no account yet, so the activity is paused while login runs and then resumed so
        // that it sees the new account.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(TzAuthenticatorUtils.getAccount(main.get()));
        main.pause();

        final LoginActivity login = startLogin().get();
        typeCodeAndSubmit(login, "1111");
        waitFor("sign-in", () -> login.isFinishing());
        assertEquals(LoginActivity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
        // The token is stored under the General access type that the other tests read.
        assertNotNull(AccountManager.get(login).peekAuthToken(TzAuthenticatorUtils.getAccount(login), "General access"));

        main.resume();
        final MainActivity activity = main.get();
        // Both the user id and that user's record must be loaded before the inbox is checked.
        waitFor("current user", () -> UserStore.getUserId(activity) != null
                && UserStore.getUser(UserStore.getUserId(activity)) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);
        ViewPager pager = (ViewPager) ((InboxFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void emptyCodeIsRefusedAndWrongCodeShowsError() throws Exception {
        final LoginActivity login = startLogin().get();
        EditText code = (EditText) login.findViewById(R.id.edit_text_code);

        // An empty code is refused on the field itself, and login stays open.
        typeCodeAndSubmit(login, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_required_field),
                String.valueOf(code.getError()));
        assertFalse(login.isFinishing());

        // A wrong code shows a dialog and creates no account; the login view must still be shown.
        typeCodeAndSubmit(login, "0000");
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(TzAuthenticatorUtils.getAccount(login));
        assertTrue(login.findViewById(R.id.view_login).isShown());
    }
}
