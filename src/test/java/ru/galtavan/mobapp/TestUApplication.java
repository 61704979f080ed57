package ru.galtavan.mobapp;

import org.robolectric.Shadows;

import ru.galtavan.mobapp.start.AppHost;

/**
 * Robolectric takes this in place of the manifest's UApplication in tests (its "Test" prefix
 * rule). It does the host's part before the app's own onCreate: the backend replacement runs and
 * the API setting points at it, and the Play services advertising-id service, which the Facebook
 * SDK binds to and which this host lacks, refuses to bind as on a device without Play services.
 */
public class TestUApplication extends UApplication {

    @Override
    public void onCreate() {
        AppHost.startBackend();
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
