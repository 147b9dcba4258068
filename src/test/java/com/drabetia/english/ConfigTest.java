/*
 * Tests how Phrasebook loads its remote configuration from ConfigServer, which answers for named
 * hosts with the contents of temporary files and records each request. start waits for the
 * activity's configuration thread and idles the main looper, so the values and dialogs it posts
 * are in place before the checks. The cases cover stored values that are replaced, kept or
 * cleared, the verify line, optional and forced update prompts, version comparison and the
 * fallback ads host.
 */
package com.drabetia.english;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drabetia.english.config.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ConfigServer server;
    private Path config, ads;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        config = Files.createTempFile("config", ".txt");
        ads = Files.createTempFile("ads", ".txt");
        // The map ties each host name to the file served for it.
        server = new ConfigServer(0, Map.of("primary-config.example", config, "primary-host.example", ads));
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        // Stopping the server and restoring isAskGDPR keep one test's served values out of the
        // next.
        server.stop();
        SharedClass.isAskGDPR = true;
    }

    /** Starts the app and waits for its configuration to arrive. */
    private Phrasebook start() throws InterruptedException {
        Phrasebook activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
        // join waits for the configuration thread; idling then runs what it posted to the main
        // thread.
        activity.configuration.join();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void serve(String... lines) throws Exception {
        // Each served file starts with a comment line and a verify line naming this app's package,
        // which the app requires before it applies anything.
        Files.writeString(config, "# configuration\nverify=com.drabetia.english\n" + String.join("\n", lines) + "\n");
    }

    @Test
    public void aServedConfigurationReplacesTheStoredValues() throws Exception {
        serve("version=1.0", "twitPage=https://twitter.example/served", "email=served@drabetia.example",
                "sessionTimeout=5", "socketTimeout=2.5", "isAskGDPR=NO", "ADMOB_STANDARD_ID=served-unit");
        Files.writeString(ads, "NATIVE_AD_RANGE=7,9\nVERIFY=com.drabetia.english\n");
        start();
        assertEquals("https://twitter.example/served", SharedClass.twitPage);
        assertEquals("served@drabetia.example", SharedClass.feedback_email);
        // Timeouts are served in seconds and kept in milliseconds: 5 becomes 5000 and 2.5 becomes
        // 2500.
        assertEquals(5000, SharedClass.session_timeout);
        assertEquals(2500, SharedClass.socket_timeout);
        assertFalse(SharedClass.isAskGDPR);
        assertEquals("served-unit", SharedClass.admob_standard_id);
        // Keys from the ads file are stored in preferences as served.
        assertEquals("7,9", prefs.getString("NATIVE_AD_RANGE", ""));
        // Version 1.0 is not newer than the app, as the comparison cases below also show, so no
        // prompt appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private AlertDialog updatePrompt(String appUpdate) throws Exception {
        serve("version=2.0", "minOS=21", "appUpdate=" + appUpdate);
        start();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionAsksForAnOptionalUpdate() throws Exception {
        // appUpdate=1 gives a prompt with Remind me later and OK; the neutral button dismisses it.
        AlertDialog prompt = updatePrompt("1");
        assertTrue(prompt.isShowing());
        assertEquals("Remind me later", prompt.getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("OK", prompt.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aNewerVersionWithAppUpdate2ForcesTheUpdate() throws Exception {
        AlertDialog prompt = updatePrompt("2");
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());
        // appUpdate=2 makes the prompt non-cancellable and hides the positive button (8 is
        // View.GONE), leaving OK on the neutral button.
        assertEquals(8, prompt.getButton(Dialog.BUTTON_POSITIVE).getVisibility());
        assertEquals("OK", prompt.getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void aFileWithoutTheRightVerifyLineChangesNothing() throws Exception {
        prefs.edit().putString("twitPage", "https://twitter.example/stored").commit();
        // verify names another package, so neither the served twitPage nor the forced update takes
        // effect.
        Files.writeString(config, "verify=com.other.app\ntwitPage=https://twitter.example/served\nversion=2.0\nminOS=21\nappUpdate=2\n");
        start();
        assertEquals("https://twitter.example/stored", SharedClass.twitPage);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAServerTheStoredValuesStay() throws Exception {
        server.stop();
        prefs.edit().putString("twitPage", "https://twitter.example/stored").putInt("sessionTimeout", 3000).commit();
        start();
        assertEquals("https://twitter.example/stored", SharedClass.twitPage);
        assertEquals(3000, SharedClass.session_timeout);
    }

    @Test
    public void aVerifiedConfigurationClearsTheKeysItDoesNotServe() throws Exception {
        prefs.edit().putString("fbPage", "https://facebook.example/stored").putString("review", "kept").commit();
        // An empty sessionTimeout falls back to default_session_timeout. fbPage, which is not
        // served, is removed from preferences and its built-in default is used, while review is
        // kept.
        serve("sessionTimeout=", "cacheLife=30");
        start();
        assertFalse(prefs.contains("fbPage"));
        assertEquals("https://facebook.example/drabetia", SharedClass.fbPage);
        assertEquals("kept", prefs.getString("review", ""));
        assertEquals(SharedClass.default_session_timeout, SharedClass.session_timeout);
        assertEquals(30, SharedClass.cacheLifeTime);
    }

    @Test
    public void updatePromptsCompareVersionsPartByPartAndTheLatestNamesItsVersion() throws Exception {
        Phrasebook activity = start();
        // Each case is a served version and whether a prompt is expected; versions are compared
        // part by part, so 1.1 and 1.0.1 count as newer while 1 and 1.0 do not.
        String[][] cases = {{"1.0", "false"}, {"0.9", "false"}, {"1.1", "true"}, {"1.0.1", "true"}, {"1", "false"}, {"2", "true"}};
        for (String[] c : cases) {
            ShadowDialog.reset();
            HashMap<String, String> served = new HashMap<>(Map.of("version", c[0], "minOS", "21", "appUpdate", "1"));
            assertTrue(SharedClass.checkUpdateInformation(activity, served, false));
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ShadowDialog.getLatestDialog() != null);
        }
        HashMap<String, String> tooNew = new HashMap<>(Map.of("version", "2.0", "minOS", "99", "appUpdate", "2"));
        ShadowDialog.reset();
        // With minOS 99 nothing is shown; with minOS 21 and appUpdate 2 the call returns false.
        assertTrue(SharedClass.checkUpdateInformation(activity, tooNew, false));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SharedClass.checkUpdateInformation(activity, new HashMap<>(Map.of("version", "2.0", "minOS", "21", "appUpdate", "2")), false));

        // Passing true titles the dialog with the served version when the app is current, and with
        // Update when a newer one is served.
        SharedClass.checkUpdateInformation(activity, new HashMap<>(Map.of("version", "1.0", "minOS", "21", "appUpdate", "1")), true);
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) latest.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // asked by the user, a newer version is offered even when the update flag is 0
        SharedClass.checkUpdateInformation(activity, new HashMap<>(Map.of("version", "1.1", "minOS", "21", "appUpdate", "0")), true);
        latest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update", ((TextView) latest.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void theAdsConfigurationFallsBackToTheOtherHostWithItsParameters() throws Exception {
        server.stop();
        // This server answers only for the backup ads host, so the ads file arrives only through
        // the fallback, whose request carries the query parameters checked below.
        server = new ConfigServer(0, Map.of("primary-config.example", config, "backup-host.example", ads));
        server.useAsProxy();
        serve("version=1.0");
        Files.writeString(ads, "NATIVE_AD_RANGE=7,9\nVERIFY=com.drabetia.english\n");
        start();
        assertEquals("7,9", prefs.getString("NATIVE_AD_RANGE", ""));
        assertTrue(server.requested.stream().anyMatch(uri -> uri.startsWith(
                "http://backup-host.example/ads/config.txt?device_type=android&app_bundle=com.drabetia.english&size=3&country_code=")));
    }
}
