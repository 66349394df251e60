package com.ixdaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdaza.api.Api;
import com.ixdaza.authentication.TzAuthenticator;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.ui.login.LoginActivity;
import com.ixdaza.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import apphost.HostServices;
import apphost.StartApp;

/**
 * Starts the API stand-in for each test and points the app at it; signs in as the host would.
 */
public abstract class AppTestBase {
    protected ApiServer server;
    protected HostServices services;

    @Before
    public void startServer() throws Exception {
        // As on a device: Retrofit then hands its callbacks to the main looper
        System.setProperty("java.vm.name", "Dalvik");
        // Activities of earlier tests are not destroyed: their receivers go with the old instance
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Robolectric neither binds nor starts the app's service by itself
        services = new HostServices(RuntimeEnvironment.getApplication());
        server = ApiServer.start(0);
        System.setProperty("ixdaza.api.url", server.getBaseUrl());
        Api.removeService();
    }

    @After
    public void stopServer() throws Exception {
        // Calls still on their way answer in this test, not in the next test's setup (OkHttp
        // names its thread after the call's URL while it runs)
        long end = System.currentTimeMillis() + 10000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("OkHttp http");
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Lets a frame pass too, so lists lay out their new rows as on a device
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** The host's part of AccountManager.addAccount: asks the authenticator and starts its intent. */
    protected static ActivityController<LoginActivity> startLogin() throws Exception {
        return Robolectric.buildActivity(LoginActivity.class, StartApp.loginIntent()).setup();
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

    /** Calls the API stand-in directly, as another client would: params are name, value pairs. */
    protected JsonObject api(String token, String method, String... params) throws Exception {
        StringBuilder url = new StringBuilder(server.getBaseUrl()).append("api/").append(method).append("?token=").append(token);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (Reader in = new InputStreamReader(new URL(url.toString()).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A token of another device of the user with this login code. */
    protected String tokenOf(String code) throws Exception {
        return api("", "device.register", "code", code, "type", "smartphone", "platform", "android", "name", "test")
                .get("token").getAsString();
    }

    protected static boolean isShown(View view) {
        return view != null && view.isShown();
    }

    /** A user's pull on a list: the layout shows its spinner and tells its listener, as at the end of a pull. */
    protected static void pull(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The texts of the shown, non-empty TextViews under the view, one per line. */
    protected static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            return view.isShown() && text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
