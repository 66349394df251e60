/*
 * Drives the attachment flow end to end under Robolectric. A registered content provider and a
 * resolver stream supplier play the document picker, and the attach button's chooser result is fed
 * back by hand. Started service intents are delivered manually so the upload and send actually
 * run. Each test polls the sender's upload list until its progress bar reaches 100, then sends and
 * reads the result from Bob's side through the API. Both tests share pickPhotoInChatWithBob for
 * setup, and closeApp cleans uploads and destroys the activity after each.
 */
package com.ixdaza.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.attachment.AttachmentsUploadService;
import com.ixdaza.ui.chat.ChatTest;
import com.ixdaza.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Attach a picked image to a chat message, download it and view it. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest extends AppTestBase {
    /**
     * Stays null until pickPhotoInChatWithBob starts the activity, so closeApp skips teardown when
     * setup never got that far.
     */
    private ActivityController<MainActivity> main;
    private RecyclerView list;
    /**
     * Bob's API token, used to read the chat history from his side.
     */
    private String bob;

    /**
     * Its authority matches the one registered with setupContentProvider, and its last path
     * segment is the name the provider reports, which the upload row must then show.
     */
    private static final Uri PHOTO = Uri.parse("content://test.picker/photo.png");

    /** The host's document picker: describes the picked PNG (its bytes are registered with the resolver). */
    public static class PickerProvider extends ContentProvider {
        /**
         * Shared by the provider's SIZE column and the resolver's input stream. It is static
         * because Robolectric creates the provider instance itself. It must be set before the
         * provider is queried.
         */
        static byte[] png;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a one-row cursor with exactly the requested columns. SIZE gets the PNG
            // length, "mime_type" gets image/png, and any other column, such as DISPLAY_NAME, gets
            // the URI's last segment, so PHOTO reports "photo.png". The projection must be
            // non-null, since its length sizes the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(OpenableColumns.SIZE) ? png.length
                        : projection[i].equals("mime_type") ? "image/png" : uri.getLastPathSegment();
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    @After
    public void closeApp() {
        if (main != null) {
            // Removes uploads kept for "Chat-u2" so they do not carry into the next test, then
            // delivers any service intents this started before the activity is destroyed.
            AttachmentsUploadService.cleanUploads(RuntimeEnvironment.getApplication(), "Chat-u2");
            services.deliverStartedIntents();
            main.pause().stop().destroy();
        }
    }

    /** Alice opens the chat with Bob (one message from him), taps attach and picks the photo. */
    private void pickPhotoInChatWithBob() throws Exception {
        // A blank 40x30 RGB image encoded as PNG gives real image bytes, which lets the sent
        // attachment be flagged isImage.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        PickerProvider.png = png.toByteArray();
        Robolectric.setupContentProvider(PickerProvider.class, "test.picker");
        // Each openInputStream on PHOTO gets a fresh stream over the same bytes, so the file can
        // be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(PHOTO, () -> new ByteArrayInputStream(PickerProvider.png));
        // Granting storage permissions up front keeps the attach flow from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        bob = tokenOf("2222");
        // Bob's one message makes the chat open with exactly one row, the count openChat waits
        // for.
        api(bob, "message.send", "user", "u1", "text", "hello");
        main = startSignedIn("1111");
        list = ChatTest.openChat(main, "u2", 1);

        main.get().findViewById(R.id.btn_attach_files).performClick();
        // The attach button starts a chooser, and the actual GET_CONTENT request sits in its
        // EXTRA_INTENT, which is why the action is read from the extra.
        ShadowActivity.IntentForResult picker = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returns the photo's URI as the user's pick, then runs the upload service that the result
        // started.
        shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));
        services.deliverStartedIntents();
    }

    /** Waits until the sender's upload row shows the picked file fully uploaded. */
    private void waitForUploadShownDone() throws Exception {
        RecyclerView rows = main.get().findViewById(R.id.list_uploads);
        waitFor("upload done", () -> {
            // The list is measured and laid out on every poll so its rows exist as child views;
            // getChildCount counts only laid-out children.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 400);
            // Done means exactly one upload row whose progress bar reads 100.
            return rows.getChildCount() == 1
                    && ((ProgressBar) rows.getChildAt(0).findViewById(R.id.progress_attachment_upload)).getProgress() == 100;
        });
        assertEquals("photo.png", ((TextView) rows.getChildAt(0).findViewById(R.id.text_attachment_name)).getText().toString());
    }

    @Test
    public void picksUploadsSendsThenDownloadsAndViewsTheImage() throws Exception {
        pickPhotoInChatWithBob();
        waitForUploadShownDone();

        // The send comes only after the upload is done; the second test shows the refusal
        // otherwise.
        ChatTest.send(main.get(), "the photo");
        services.deliverStartedIntents();
        // Two messages means Bob's "hello" plus the new one. The history lists the newest first,
        // so index 0 is the message just sent.
        waitFor("sent", () -> bobsHistory().size() == 2);
        JsonArray files = bobsHistory().get(0).getAsJsonObject().getAsJsonArray("attachments");
        assertEquals(1, files.size());
        JsonObject file = files.get(0).getAsJsonObject();
        assertEquals("photo.png", file.get("name").getAsString());
        assertTrue(file.get("isImage").getAsBoolean());

        waitFor("sent row", () -> list.getAdapter().getItemCount() == 2);
        View row = ChatTest.row(list, "the photo");
        // Tapping the file name asks for confirmation. Accepting must queue exactly one
        // DownloadManager request whose URI equals the attachment's privateUrl.
        row.findViewById(R.id.tv_name_of_file).performClick();
        waitFor("download dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) main.get().getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("download queued", () -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(file.get("privateUrl").getAsString(),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The row is fetched again because row() scrolls the list and the earlier view may have
        // been rebound.
        row = ChatTest.row(list, "the photo");
        row.findViewById(R.id.iv_thumbnail).performClick();
        // The viewer is a dialog fragment held in the chat fragment's child manager under the tag
        // "ImageFragment", not in the activity's manager.
        Fragment chat = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor("image shown", () -> chat.getChildFragmentManager().findFragmentByTag("ImageFragment") instanceof ImageFragment
                && ((ImageFragment) chat.getChildFragmentManager().findFragmentByTag("ImageFragment")).getDialog().isShowing());
    }

    @Test
    public void sendIsRefusedWhileAnUploadIsUnfinished() throws Exception {
        pickPhotoInChatWithBob();
        // Sending straight after the pick, before the upload finishes, must show the not-uploaded
        // message instead of sending.
        ChatTest.send(main.get(), "too early");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_sender_files_not_uploaded),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        waitForUploadShownDone();
        // Bob still has only his own message, so the refused send was not sent later once the
        // upload completed.
        assertEquals(1, bobsHistory().size());
    }

    private JsonArray bobsHistory() throws Exception {
        return api(bob, "chat.history", "user", "u1", "skip", "0", "take", "50").getAsJsonArray("messages");
    }
}
