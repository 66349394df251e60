package com.ixdaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixdaza.api.Api;
import com.ixdaza.authentication.TzAuthenticator;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.ui.login.LoginActivity;
import com.ixdaza.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Starts the API stand-in for each test and points the app at it; signs in as the host would.
 */
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // As on a device: Retrofit then hands its callbacks to the main looper
        System.setProperty("java.vm.name", "Dalvik");
        server = ApiServer.start(0);
        System.setProperty("ixdaza.api.url", server.getBaseUrl());
        Api.removeService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** The host's part of AccountManager.addAccount: asks the authenticator and starts its intent. */
    protected static ActivityController<LoginActivity> startLogin() throws Exception {
        String accountType = TzAuthenticatorUtils.getAccountType(RuntimeEnvironment.getApplication());
        Bundle result = new TzAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, accountType, "General access", null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    protected static void typeCodeAndSubmit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.edit_text_code)).setText(code);
        login.findViewById(R.id.button_login_by_code).performClick();
    }

    /** Starts MainActivity, signs in with the code and waits for the inbox. */
    protected ActivityController<MainActivity> startSignedIn(String code) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        final LoginActivity login = startLogin().get();
        typeCodeAndSubmit(login, code);
        waitFor("sign-in", () -> login.isFinishing());
        main.resume();
        final MainActivity activity = main.get();
        waitFor("current user", () -> UserStore.getUser(UserStore.getUserId(activity)) != null);
        return main;
    }

    protected static boolean isShown(View view) {
        return view != null && view.isShown();
    }
}
