package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticator;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.login.LoginActivity;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Host run (not a test): starts the app's launcher activity in Robolectric against the API
 * stand-in, refuses an empty code, signs in with a login code, prints what the screens show and
 * writes PNGs of them under target/. The host's part of AccountManager.addAccount (asking the
 * authenticator and starting its intent) is done here, as Android would. Settings:
 * -Dixdaza.api.url (a running stand-in; without it one is started in this process), -Dcode,
 * and -DchatTo=<user id> -Dmessage=<text> to send that user a chat message after signing in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // As on a device: Retrofit then hands its callbacks to the main looper
        System.setProperty("java.vm.name", "Dalvik");
        ApiServer server = null;
        if (System.getProperty("ixdaza.api.url") == null) {
            server = ApiServer.start(0);
            System.setProperty("ixdaza.api.url", server.getBaseUrl());
        }
        System.out.println("API server: " + System.getProperty("ixdaza.api.url"));
        try {
            new HostServices(RuntimeEnvironment.getApplication());
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("MainActivity started; account: " + TzAuthenticatorUtils.getAccount(main.get()));
            main.pause();

            Intent loginIntent = loginIntent();
            // Always builds LoginActivity with the intent instead of resolving the intent's
            // component, which Android's startActivity would do.
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
            System.out.println("Authenticator opened " + loginIntent.getComponent().getShortClassName());
            EditText code = (EditText) login.findViewById(R.id.edit_text_code);
            login.findViewById(R.id.button_login_by_code).performClick();
            System.out.println("Empty code -> field error: " + code.getError());
            snapshot(login, "start-login.png");

            String loginCode = System.getProperty("code", "1111");
            code.setText(loginCode);
            login.findViewById(R.id.button_login_by_code).performClick();
            waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null);
            if (!login.isFinishing()) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("Code " + loginCode + " refused: "
                        + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                return;
            }
            System.out.println("Signed in as " + TzAuthenticatorUtils.getAccount(login).name);

            main.resume();
            final MainActivity activity = main.get();
            // Lets the start-up loads (inbox, users, groups, locations) answer
            waitFor(() -> false);
            System.out.println("Title: " + activity.getTitle());
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
            }
            printTexts(activity.findViewById(R.id.container), "  ");
            snapshot(activity, "start-inbox.png");
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START, false);
            snapshot(activity, "start-drawer.png");
            drawer.closeDrawer(GravityCompat.START, false);

            String chatTo = System.getProperty("chatTo");
            if (chatTo != null) {
                activity.replaceMainFragmentWithBackStack(ChatHistoryFragment.newInstance(chatTo));
                waitFor(() -> false);
                ((EditText) activity.findViewById(R.id.edit_message_to_send))
                        .setText(System.getProperty("message", "Hello"));
                activity.findViewById(R.id.btn_send_message).performClick();
                waitFor(() -> false);
                System.out.println("Chat: " + activity.getTitle());
                printTexts(activity.findViewById(R.id.container), "  ");
                snapshot(activity, "start-chat.png");
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The host's part of AccountManager.addAccount: asks the app's authenticator for its intent. */
    public static Intent loginIntent() throws Exception {
        String accountType = TzAuthenticatorUtils.getAccountType(RuntimeEnvironment.getApplication());
        // Null stands for both the response and the options; Android passes an
        // AccountAuthenticatorResponse and an options bundle that carries the caller's uid and
        // pid.
        Bundle result = new TzAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, accountType, "General access", null, null);
        return result.getParcelable(AccountManager.KEY_INTENT);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
