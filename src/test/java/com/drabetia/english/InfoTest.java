/*
 * Drives the web-content screen, its history menu and the font-size picker through Robolectric.
 * Each test first runs Host.setUp and builds the Phrasebook screen, so Info and
 * FontSizeWheelDialog start with whatever state that start-up leaves in SharedClass. Info is built
 * from an intent whose optional "target" extra picks the page and the title. The shadow WebView
 * records the last loaded URL but keeps history only when a test pushes entries, so the back and
 * forward checks push each page by hand. The font-size tests read the latest AlertDialog's list
 * and check the stored preference once the dialog has closed.
 */
package com.drabetia.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Before
    public void setUp() {
        // Host.setUp runs before the activity is built so the device state it prepares is already
        // in place when Phrasebook starts.
        Host.setUp();
        Robolectric.buildActivity(Phrasebook.class).setup();
    }

    /**
     * Builds Info through Robolectric's setup (create, start, resume); a null target leaves the
     * extra out entirely, which the default-page case depends on.
     */
    private static Info info(String target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Info.class);
        if (target != null) intent.putExtra("target", target);
        return Robolectric.buildActivity(Info.class, intent).setup().get();
    }

    /**
     * Looks the WebView up by id on each call, so it works for any screen built in these tests.
     */
    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.web_content);
    }

    @Test
    public void infoLoadsThePageOfItsTargetAndFollowsTheHistory() {
        // The page is loaded during setup, so its URL is already recorded when the test reads it.
        Info facebook = info("facebook");
        assertEquals(SharedClass.fbPage, shadowOf(web(facebook)).getLastLoadedUrl());
        // the host's web engine: pages that load go into the history
        shadowOf(web(facebook)).pushEntryToHistory(SharedClass.fbPage);
        // Pins the constant itself; without it a changed address would still pass the comparison
        // above.
        assertEquals("https://facebook.example/drabetia", SharedClass.fbPage);
        assertEquals("Facebook", facebook.getTitle().toString());

        // loadUrl alone only records the URL, so the push that follows gives the shadow a
        // two-entry history [fbPage, photos] for goback and goforward to walk.
        web(facebook).loadUrl("https://facebook.example/drabetia/photos");
        shadowOf(web(facebook)).pushEntryToHistory("https://facebook.example/drabetia/photos");
        // Back from index 1 lands on fbPage at index 0; forward then returns to the photos page at
        // index 1.
        shadowOf(facebook).clickMenuItem(R.id.goback);
        assertEquals(SharedClass.fbPage, web(facebook).getUrl());
        shadowOf(facebook).clickMenuItem(R.id.goforward);
        assertEquals("https://facebook.example/drabetia/photos", web(facebook).getUrl());

        // The home button is expected to finish the screen rather than step back through the web
        // history.
        shadowOf(facebook).clickMenuItem(android.R.id.home);
        assertTrue(facebook.isFinishing());
    }

    @Test
    public void eachTargetHasItsLinkAndNoTargetTheDefault() {
        // Each row holds a target, the URL it must load and the title it must show; a missing
        // target and an unknown one both fall back to the same default page and app title.
        String[][] cases = {{"twitter", SharedClass.twitPage, "Twitter"}, {"instagram", SharedClass.instagram_page, "Instagram"},
                {null, "http://www.drabetia.example/", "English Phrasebook"}, {"unknown", "http://www.drabetia.example/", "English Phrasebook"}};
        for (String[] c : cases) {
            Info screen = info(c[0]);
            assertEquals(c[1], shadowOf(web(screen)).getLastLoadedUrl());
            assertEquals(c[2], screen.getTitle().toString());
        }
    }

    @Test
    public void historyButtonsAreEnabledOnlyWhereThereIsHistory() {
        Info screen = info("twitter");
        // RoboMenu stands in for the action bar's menu, so the first fragment's
        // onPrepareOptionsMenu can be called on it and the enabled states read directly.
        Menu menu = new RoboMenu(screen);
        screen.getMenuInflater().inflate(R.menu.content_options, menu);
        screen.getSupportFragmentManager().getFragments().get(0).onPrepareOptionsMenu(menu);
        // With no history entries yet, back starts disabled.
        assertFalse(menu.findItem(R.id.goback).isEnabled());
        // Two pushed entries leave the current item at the last one, so back becomes possible
        // while forward stays disabled.
        shadowOf(web(screen)).pushEntryToHistory(SharedClass.twitPage);
        web(screen).loadUrl("https://twitter.example/other");
        shadowOf(web(screen)).pushEntryToHistory("https://twitter.example/other");
        screen.getSupportFragmentManager().getFragments().get(0).onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.goback).isEnabled());
        assertFalse(menu.findItem(R.id.goforward).isEnabled());
    }

    private static ListView sizes() {
        // The font-size picker is the most recent AlertDialog, and its ListView holds one row per
        // size.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void fontSizeDialogChecksTheStoredSizeAndStoresANewPick() {
        // Stores index 2 before the dialog opens, so the checked row shows the stored value and
        // not a default.
        SharedClass.setFontSizePreference(RuntimeEnvironment.getApplication(), 2);
        FontSizeWheelDialog screen = Robolectric.buildActivity(FontSizeWheelDialog.class).setup().get();
        ListView list = sizes();
        // Four sizes, indexed 0 to 3; index 2 is the one labelled Large.
        assertEquals(4, list.getAdapter().getCount());
        // getView builds a new row for the position; the checkable text sits under the
        // country_name id of that row layout.
        CheckedTextView large = list.getAdapter().getView(2, null, list).findViewById(R.id.country_name);
        assertEquals("Large", large.getText().toString());
        assertTrue(large.isChecked());
        assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list).findViewById(R.id.country_name)).isChecked());

        // Picking position 3 is expected to store 3, set font_size_index so its factor reads 1.3,
        // and finish the screen with RESULT_OK.
        list.performItemClick(null, 3, 3);
        CardsTest.idle(100);
        assertEquals(3, SharedClass.getFontSizePreference(screen));
        assertEquals(1.3f, SharedClass.font_size_values[SharedClass.font_size_index], 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancellingTheFontSizeDialogKeepsTheOldSize() {
        FontSizeWheelDialog screen = Robolectric.buildActivity(FontSizeWheelDialog.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        CardsTest.idle(100);
        assertTrue(screen.isFinishing());
        assertEquals(1, SharedClass.getFontSizePreference(screen));

        screen = Robolectric.buildActivity(FontSizeWheelDialog.class).setup().get();
        // Back on the dialog is the second way out and must also leave the size at 1.
        ShadowDialog.getLatestDialog().onBackPressed();
        CardsTest.idle(100);
        assertTrue(screen.isFinishing());
        assertEquals(1, SharedClass.getFontSizePreference(screen));
    }
}
