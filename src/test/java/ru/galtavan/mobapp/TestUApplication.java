package ru.galtavan.mobapp;

import android.content.Intent;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import ru.galtavan.mobapp.start.AppHost;

/**
 * Robolectric takes this in place of the manifest's UApplication in tests (its "Test" prefix
 * rule). It does the host's part before the app's own onCreate: a new backend replacement runs and
 * the API setting points at it, and the Play services advertising-id service, which the Facebook
 * SDK binds to and which this host lacks, refuses to bind as on a device without Play services;
 * after it, FileDownloader's download service is there to bind as on a device.
 */
public class TestUApplication extends UApplication {

    @Override
    public void onCreate() {
        AppHost.restartBackend();
        // Each test is a new device against a server with the shipped data (no orders, stock or
        // account changes of the last test), and a new process on it: the process-wide
        // ServerController (its Server, cookies and the context it keeps), ItemsHistoryManager (the
        // last test's viewed goods) and the default EventBus (with the last test's activities still
        // subscribed) start empty instead of carrying the last test's state.
        try {
            java.lang.reflect.Field instance = ru.galtavan.mobapp.communication.ServerController.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            java.lang.reflect.Field history = ru.galtavan.mobapp.provider.ItemsHistoryManager.class.getDeclaredField("mInstance");
            history.setAccessible(true);
            history.set(null, null);
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
        // FileDownloader binds the download service of its library manifest. Android would create
        // the service on that bind; this host does not, so it creates it and hands its binder over.
        Intent download = new Intent(this, FileDownloadService.SeparateProcessService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, download).create().get().onBind(download));
    }
}
