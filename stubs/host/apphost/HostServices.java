package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixdaza.attachment.AttachmentsUploadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Stands in for the part of Android's service manager that Robolectric lacks: one running
 * AttachmentsUploadService that bindService connects to and that startService intents reach.
 */
public final class HostServices {
    private final Application application;
    private final AttachmentsUploadService service;
    private int startId;

    public HostServices(Application application) {
        this.application = application;
        ServiceController<AttachmentsUploadService> controller = Robolectric.buildService(AttachmentsUploadService.class).create();
        service = controller.get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AttachmentsUploadService.class),
                service.onBind(new Intent(application, AttachmentsUploadService.class)));
    }

    /** Delivers the intents that the app started the service with since the last call. */
    public void deliverStartedIntents() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Robolectric lists bind requests there too; those have no action
            if (intent.getAction() != null) {
                // Runs only when deliverStartedIntents is called, with flags always 0; Android
                // calls onStartCommand on its own after each startService.
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }
}
