package com.drabetia.english;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Service;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric host's part of a device: the Market billing service bound for its intent, mounted
 * external storage with free space, media that plays for 500 ms, the http.agent that Android sets, and a network that reaches no server
 * but this machine's.
 */
class Host {
    /**
     * Rebuilt in every setUp and bound for the Market's BIND intent, so a test can push purchase
     * reports through it.
     */
    static MarketBillingService market;

    /** Starts, as Android would, the services that the app asked to start, until none is left. */
    static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Twenty rounds at most, so services that keep starting services cannot loop forever; each
        // round first idles the main looper so starts posted there are seen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) return;
            if (intent.getComponent() == null) continue; // the Market's BIND intent: bound, not run here
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName(), true, app.getClassLoader()).asSubclass(Service.class), intent);
            // Start ids count from 1, as Android gives them, and differ per round.
            service.create().startCommand(0, i + 1);
        }
    }

    static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        market = new MarketBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Of 2^20 blocks at "/", 2^19 are free and available, so free-space checks pass.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // each test has its own storage folders: forget the roots FileProvider found for the last one
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Every source reports 500 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP4A)");
        // no configuration server unless a test starts one: requests are refused on this machine
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            // Both schemes need the setting: https connections read only the https.* properties.
            System.setProperty(scheme + ".proxyPort", "9");
        }
    }
}
