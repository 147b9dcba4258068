/*
 * Exercises SharedClass's dialogs, sharing, store and dictionary links, language lists, stored
 * settings, sound-pack files, bitmap helpers and ad chances against a started Phrasebook screen.
 * Many of these helpers read and write static fields of SharedClass, which outlive each test's
 * application, so tearDown puts tap_count, reward_ad_limit and dialog_show_count back. Tests that
 * change appLink, the voice type or the sound speed restore those themselves. Dialog steps go
 * through dialog() and click(), which call CardsTest.idle(100) before reading or after pressing,
 * so the next dialog or started intent can be checked at once.
 */
package com.drabetia.english;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for each test; every dialog and started intent checked here belongs to this
     * screen.
     */
    private Phrasebook activity;

    @Before
    public void setUp() {
        Host.setUp();
        activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
    }

    @After
    public void tearDown() {
        // These statics survive from test to test, so they are reset here; -1 is also the dialog
        // count that updateDialogShowCount leaves behind.
        SharedClass.tap_count = 0;
        SharedClass.reward_ad_limit = 0;
        SharedClass.dialog_show_count = -1;
    }

    private static AlertDialog dialog() {
        // Idles first, so a dialog posted by the previous click is already showing when it is
        // read.
        CardsTest.idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        CardsTest.idle(100);
    }

    private Intent started() {
        // Each call consumes the next started activity, so each intent is read exactly once, and
        // null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ratingFeedbackPromotionAndCloseDialogs() {
        SharedClass.openRateDialog(activity);
        // Negative on the rate dialog records a dislike of -1 and marks feedback as sent, and a
        // feedback dialog follows whose positive button composes a SENDTO mail.
        click(dialog(), Dialog.BUTTON_NEGATIVE);
        assertEquals(-1, SharedClass.like_app);
        assertTrue(SharedClass.feedback_send);
        click(dialog(), Dialog.BUTTON_POSITIVE);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(SharedClass.feedback_email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback - English Phrasebook (English)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the learning language, en_US when none has been set.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Learning language: en_US"));

        SharedClass.openRateDialog(activity);
        // Positive twice means liking the app and then rating it, which sets rated and requests
        // the store page for a result.
        click(dialog(), Dialog.BUTTON_POSITIVE);
        click(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(SharedClass.rated);
        assertEquals(Uri.parse("market://details?id=com.drabetia.english"), shadowOf(activity).getNextStartedActivityForResult().intent.getData());

        SharedClass.openPromoteDialog(activity);
        ViewGroup buttons = dialog().findViewById(R.id.wrapper_content);
        // The promotion dialog holds four buttons in wrapper_content; the second opens twitPage.
        assertEquals(4, buttons.getChildCount());
        assertEquals("Follow us on Twitter", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals(Uri.parse(SharedClass.twitPage), started().getData());

        SharedClass.openCloseDialog(activity);
        assertEquals("Do you want to exit?", ((TextView) dialog().findViewById(R.id.dialog_msg)).getText().toString());
        // Confirming the close dialog finishes the screen.
        click(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharingListsTheAppsPresentAndSharesWithTheIcon() throws Exception {
        // Without the flag only one key comes back.
        HashMap<String, String> apps = SharedClass.getShareList(activity, false);
        assertEquals(java.util.Set.of("facebook"), apps.keySet());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = context.getString(R.string.twit_name);
        shadowOf(context.getPackageManager()).installPackage(twitter);
        apps = SharedClass.getShareList(activity, true);
        // With the twit_name package installed and the flag true, two more keys appear, and each
        // value is the app's package name.
        assertEquals(java.util.Set.of("facebook", "twitter", "copy"), apps.keySet());
        assertEquals("com.twitter.android", apps.get("twitter"));

        SharedClass.shareItem(activity, "Phrase", "Hola");
        // shareItem starts an intent that wraps the share intent in EXTRA_INTENT; the wrapped one
        // carries the text, then a newline and shareLink.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hola\n" + SharedClass.shareLink, share.getStringExtra(Intent.EXTRA_TEXT));
        Uri icon = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("androidx.multidex.fileProvider", icon.getAuthority());
        // Decoding the stream proves the icon's Uri, served under the fileProvider authority,
        // leads to a real image.
        assertNotNull(BitmapFactory.decodeStream(context.getContentResolver().openInputStream(icon)));
    }

    @Test
    public void storeAndDictionaryLinks() {
        // getShareLink gives the web store address, while routeToAppStore2 opens the market: link.
        assertEquals("https://play.google.com/store/apps/details?id=com.drabetia.english", SharedClass.getShareLink(activity));
        SharedClass.routeToAppStore2(activity);
        assertEquals(Uri.parse("market://details?id=com.drabetia.english"), started().getData());
        SharedClass.appLink = "https://store.example/app";
        // A non-empty appLink replaces the default, and it is put back afterwards so later tests
        // get the default.
        assertEquals("https://store.example/app", SharedClass.getAppLink(activity));
        SharedClass.appLink = "";

        // en/zh_Hant and ja/en each have a dictionary package, sw/en has none and gives an empty
        // string, and getOpenDictionaryPackage still returns the ec package for en/fr.
        assertEquals("com.example.dictionary.ec", SharedClass.getDictionaryPackage("en", "zh_Hant", activity));
        assertEquals("com.example.dictionary.ej", SharedClass.getDictionaryPackage("ja", "en", activity));
        assertEquals("", SharedClass.getDictionaryPackage("sw", "en", activity));
        assertEquals("http://dictionary.example/ej", SharedClass.getDictionaryPackageLink("ja", "en", activity));
        assertEquals("com.example.dictionary.ec", SharedClass.getOpenDictionaryPackage("en", "fr", activity));

        SharedClass.openDict(activity, "com.example.dictionary.ec");
        // openDict asks first; OK sends a VIEW intent whose data ends with the package name.
        click(dialog(), Dialog.BUTTON_POSITIVE);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.example.dictionary.ec"));
        SharedClass.openNewApp(activity, "com.example.other");
        assertTrue(started().getDataString().endsWith("com.example.other"));

        // a device that opens neither the store link nor the home page: OK opens nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        SharedClass.openDict(activity, "com.example.dictionary.ec");
        click(dialog(), Dialog.BUTTON_POSITIVE);
        assertNull(started());
    }

    @Test
    public void clearingTheBackStackPopsEveryEntry() {
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        for (int i = 0; i < 3; i++) {
            fm.beginTransaction().add(new androidx.fragment.app.Fragment(), "f" + i).addToBackStack(null).commit();
            // Each transaction is executed at once, so the back stack really holds three entries
            // before clearBackStack runs.
            fm.executePendingTransactions();
        }
        SharedClass.clearBackStack(fm);
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void languageListsKeepTheirOrderAndFillInMissingLanguages() {
        SharedClass.setPreferredLanguage(activity, "fr");
        // With fr preferred, fr heads a list of 32 languages.
        ArrayList<String> preferred = SharedClass.getPreferredLanguageList(activity);
        assertEquals("fr", preferred.get(0));
        assertEquals(32, preferred.size());
        SharedClass.setPreferredLanguageList(activity, new ArrayList<>(List.of("ko", "es", "en")));
        preferred = SharedClass.getPreferredLanguageList(activity);
        // A stored [ko, es, en] reads back with es as es_ES and en as en_US then en_GB, followed
        // by zh_Hant and more, 19 entries in all.
        assertEquals(List.of("ko", "es_ES", "en_US", "en_GB", "zh_Hant"), preferred.subList(0, 5));
        assertEquals(19, preferred.size());

        // The default learn list is en, zh_Hant, es; a stored list that already has an English
        // variant reads back as stored, case included, and one without gets en_GB added.
        assertEquals(List.of("en", "zh_Hant", "es"), SharedClass.getLearnLanguagelist(activity));
        SharedClass.setLearnLanguageList(activity, new ArrayList<>(List.of("es", "EN_GB")));
        assertEquals(List.of("es", "EN_GB"), SharedClass.getLearnLanguagelist(activity));
        SharedClass.setLearnLanguageList(activity, new ArrayList<>(List.of("es")));
        assertEquals(List.of("es", "en_GB"), SharedClass.getLearnLanguagelist(activity));
    }

    @Test
    public void settingsAreReadBackByGetPreferences() {
        SharedClass.setAutoPlay(activity, false);
        SharedClass.setSoundSpeedPreference(activity, 0);
        SharedClass.setShowPhonetic(activity, false);
        SharedClass.setParentControl(activity, true);
        SharedClass.setRated(activity, true);
        SharedClass.setLikeApp(activity, 1);
        SharedClass.setFeedback(activity, true);
        SharedClass.setMaxClickScenario(activity, 9);
        SharedClass.setVoiceType(activity, "f");
        SharedClass.setShowCard(activity, true);
        // These fields are given values other than the stored ones, so getPreferences must
        // overwrite them from storage for the checks below to pass.
        SharedClass.auto_play = true;
        SharedClass.sound_speed = 0;
        SharedClass.voice_type = "m";
        SharedClass.getPreferences(activity);
        assertFalse(SharedClass.auto_play);
        // A stored speed of 0 reads back as -20, so the field holds a converted value, not the
        // stored index.
        assertEquals(-20f, SharedClass.sound_speed, 0);
        assertFalse(SharedClass.show_phonetic);
        assertTrue(SharedClass.parent_control);
        assertTrue(SharedClass.rated && SharedClass.feedback_send);
        assertEquals(1, SharedClass.like_app);
        assertEquals(9, SharedClass.max_scenario_click);
        assertEquals("f", SharedClass.voice_type);
        assertTrue(SharedClass.getShowCard(activity));
        SharedClass.setHideRowPreference(activity, true);
        // Storing hide_row turns auto_play back on.
        assertTrue(SharedClass.auto_play);
        SharedClass.setLongPressPreference(activity, false);
        SharedClass.getPreferences(activity);
        // getPreferences always shows every row and takes long presses
        assertFalse(SharedClass.hide_row);
        assertTrue(SharedClass.long_press);
        // Puts the voice type and sound speed back to m and 2.
        SharedClass.setVoiceType(activity, "m");
        SharedClass.setSoundSpeedPreference(activity, 2);
    }

    /** The host's music output, which Robolectric leaves at 0 Hz; other streams stay at 0 Hz. */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected static int getNativeOutputSampleRate(int streamType) {
            return streamType == android.media.AudioManager.STREAM_MUSIC ? 48000 : 0;
        }
    }

    @Test
    @Config(shadows = DeviceAudioTrack.class)
    public void soundPackPathsAndFiles() throws Exception {
        // The pack folder is the external files dir with its /files part removed.
        File packs = new File(context.getExternalFilesDir(null).getPath().replace("/files", ""));
        assertFalse(SharedClass.hasZipFile(activity, "en"));
        File zip = new File(packs, "en_pic.jpg");
        try (FileOutputStream out = new FileOutputStream(zip)) { out.write(new byte[1000]); }
        // A 1000-byte en_pic.jpg is refused and deleted, while a 1024-byte one counts as present,
        // so the size limit falls between the two.
        assertFalse(SharedClass.hasZipFile(activity, "en"));
        assertFalse(zip.exists());
        try (FileOutputStream out = new FileOutputStream(zip)) { out.write(new byte[1024]); }
        assertTrue(SharedClass.hasZipFile(activity, "en"));
        // The zip paths for en, zh_Hant and es all resolve to the pack folder itself.
        assertEquals(packs.getPath() + "/", SharedClass.getZipFile(activity, "en"));
        assertEquals(packs.getPath() + "/", SharedClass.setZipPath(activity, "zh_Hant"));
        assertEquals(packs.getPath() + "/", SharedClass.setZipPath2(activity, "es"));
        // zh_Hans maps to the sound/zh folder, and the three-argument form puts sound/<family>/
        // under the given base.
        assertEquals(packs.getPath() + "/sound/zh/", SharedClass.setSoundPath(activity, "zh_Hans"));
        assertEquals("/tmp/x/sound/es/", SharedClass.setSoundPath(activity, "es", "/tmp/x/"));
        // An extra sound pack counts as present only once its sound/es folder exists, and es_ES
        // resolves to that same folder.
        assertFalse(SharedClass.hasExtraSoundFile(activity, "es"));
        new File(packs, "sound/es").mkdirs();
        assertTrue(SharedClass.hasExtraSoundFile(activity, "es"));
        assertEquals(packs.getPath() + "/sound/es/", SharedClass.getExtraSoundFilePath(activity, "es_ES"));
        // A regional code counts as extra whatever its letter case, and a bare family does not.
        assertTrue(SharedClass.isExtraLang(activity, "EN_gb"));
        assertFalse(SharedClass.isExtraLang(activity, "en"));

        File folder = new File(SharedClass.extra_path);
        // extra_path gets a plain file and two with _2 and _3 suffixes; clearing processed files
        // removes only the suffixed ones, and clearAllSoundFiles2 then removes the rest.
        for (String name : new String[]{"a.wav", "a_2.wav", "a_3.wav"}) new FileOutputStream(new File(folder, name)).close();
        SharedClass.clearAllProcessedSoundFiles();
        assertTrue(new File(folder, "a.wav").exists());
        assertFalse(new File(folder, "a_2.wav").exists() || new File(folder, "a_3.wav").exists());
        SharedClass.clearAllSoundFiles2(SharedClass.extra_path);
        assertFalse(new File(folder, "a.wav").exists());

        ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        final boolean[] played = {false};
        SharedClass.playSound(activity, R.raw.record_end, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                played[0] = true;
            }
        });
        CardsTest.idle(10);
        assertTrue(played[0]);
        // testPlay is only expected to run without throwing.
        SharedClass.testPlay(activity, R.raw.record_end);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreSampledOutlinedShadedAndRounded() {
        // Native graphics mode makes decoding and pixel reads real. A 20 by 20 request leaves the
        // parrot icon 24 pixels wide.
        Bitmap icon = SharedClass.decodeSampledBitmapFromResource(context.getResources(), R.drawable.icon_parrot, 20, 20);
        assertEquals(24, icon.getWidth());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1000;
        // A 2000 by 1000 image gives 2 for a 500 by 500 request, 4 for 300 by 150, and 1 when the
        // requested width is larger than the image.
        assertEquals(2, SharedClass.calculateInSampleSize(options, 500, 500));
        assertEquals(4, SharedClass.calculateInSampleSize(options, 300, 150));
        assertEquals(1, SharedClass.calculateInSampleSize(options, 3000, 500));

        Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_parrot);
        // The outline is a mask with alpha only; shading paints the icon's centre pure red and
        // leaves the transparent corner transparent.
        assertEquals(Bitmap.Config.ALPHA_8, SharedClass.createOutline(source, 2).getConfig());
        Bitmap shaded = SharedClass.createShader(source, Color.RED);
        assertEquals(Color.RED, shaded.getPixel(24, 24));
        assertEquals(0, Color.alpha(shaded.getPixel(0, 0)));

        View view = new View(activity);
        view.layout(0, 0, 40, 30);
        // The nine-patch is drawn to the view's laid-out size, 40 by 30.
        Bitmap nine = SharedClass.getNinePatchBmp(activity, R.drawable.shading, view);
        assertEquals(40, nine.getWidth());
        assertEquals(30, nine.getHeight());

        Drawable rounded = SharedClass.getRoundedBg(source, 8, 2);
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        rounded.setBounds(0, 0, 48, 48);
        rounded.draw(new Canvas(drawn));
        // The rounded drawable leaves the corner fully transparent while the centre is drawn.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertTrue(Color.alpha(drawn.getPixel(24, 24)) > 0);
    }

    @Test
    public void chancesGrowWithTapsWithinTheirCaps() {
        SharedClass.tap_count = 0;
        SharedClass.native_ad_limit = 100;
        SharedClass.reward_ad_limit = 100;
        // With no taps, neither native nor reward ads show, even with both limits at 100.
        for (int i = 0; i < 50; i++) assertFalse(SharedClass.showNativeAds() || SharedClass.showRewardAds());
        SharedClass.tap_count = 11;
        // At 11 taps native ads always show, while a reward limit of 0 blocks reward ads.
        for (int i = 0; i < 50; i++) assertTrue(SharedClass.showNativeAds());
        SharedClass.reward_ad_limit = 0;
        for (int i = 0; i < 50; i++) assertFalse(SharedClass.showRewardAds());
        int shown = 0;
        for (int i = 0; i < 2000; i++) if (SharedClass.showAds()) shown++;
        // 1350 to 1650 of 2000 brackets a 75% chance for showAds, and 850 to 1150 a 50% chance for
        // showSearchAds.
        assertTrue(shown > 1350 && shown < 1650);
        shown = 0;
        for (int i = 0; i < 2000; i++) if (SharedClass.showSearchAds()) shown++;
        assertTrue(shown > 850 && shown < 1150);
        assertFalse(SharedClass.inPeriod());
    }

    @Test
    public void theDialogCountDelaysAdsUntilItRunsOut() {
        final List<Object> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.obj);
            }
        };
        SharedClass.dialog_show_count = 2;
        // Each call counts dialog_show_count down, from 2 to 1 to 0, and returns false; at 0 it
        // returns true and sends true to the handler.
        assertFalse(SharedClass.showAds2(handler, activity));
        assertEquals(1, SharedClass.dialog_show_count);
        assertFalse(SharedClass.showAds2(handler, activity));
        assertEquals(0, SharedClass.dialog_show_count);
        assertTrue(SharedClass.showAds2(handler, activity));
        CardsTest.idle(10);
        assertEquals(List.of(true), got);
        SharedClass.updateDialogShowCount(activity);
        // updateDialogShowCount sets the count back to -1.
        assertEquals(-1, SharedClass.dialog_show_count);
    }

    @Test
    public void idsLocationsVersionsGendersAndExceptions() {
        SharedClass.setPreferredLanguage(activity, "zh_Hant");
        // The ad unit id ends in a name built from the preferred language, with zh_Hant written as
        // zht.
        assertEquals("ca-app-pub-0000000000000000/bvl_en_zht_phrase_android", SharedClass.getAdsId(activity));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("tw");
        // The SIM country comes back in upper case.
        assertEquals("TW", SharedClass.getLocation(activity));

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        app.versionCode = 12;
        shadowOf(context.getPackageManager()).installPackage(app);
        // isUpdate is true when the installed version code equals the given one, and false for a
        // higher code or an app that is not installed.
        assertTrue(SharedClass.isUpdate("com.example.app", 12, activity));
        assertFalse(SharedClass.isUpdate("com.example.app", 13, activity));
        assertFalse(SharedClass.isUpdate("com.example.missing", 1, activity));

        // Grammatical gender and gendered voices are separate lists: de has gender and fr does
        // not, while fr has a gender voice and es does not.
        assertTrue(SharedClass.hasGender("de") && !SharedClass.hasGender("fr"));
        assertTrue(SharedClass.hasGenderVoice("fr") && !SharedClass.hasGenderVoice("es"));
        // Exceptions depend on the term and both languages: bas_gre_4 is exceptional for en/es but
        // not for en/fr.
        assertTrue(SharedClass.isExceptional(activity, "bas_gre_4", "en", "es"));
        assertTrue(SharedClass.isExceptional(activity, "bas_gre_6", "zh_Hans", "en"));
        assertFalse(SharedClass.isExceptional(activity, "bas_gre_4", "en", "fr"));
        // Only the first letter is raised, and null gives an empty string.
        assertEquals("Hello world", SharedClass.capitalize("hello world"));
        assertEquals("", SharedClass.capitalize(null));
    }
}
