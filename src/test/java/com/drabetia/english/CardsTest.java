/*
 * Robolectric tests that drive the phrasebook's cards through taps, swipes and menus: paging with
 * wrap-around, details, normal and slowed playback, recording, favourites, copy and share, and
 * locked cards. setUp prepares the host, sets es_ES as the preferred language and starts
 * Phrasebook. The static helpers idle, open, button, choose and find are also used by the other
 * tests. Timing rests on idling the main looper for fixed spans, so each tap is followed by enough
 * idle time for animations and posted work before the next check.
 */
package com.drabetia.english;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Phrasebook activity;

    @Before
    public void setUp() {
        Host.setUp();
        SharedClass.setPreferredLanguage(context, "es_ES");
        activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
    }

    /**
     * Advances the main looper's clock by the given time and runs everything due by then.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the scenario at that row of the start's list and returns its cards. */
    static LearnerFragment open(Phrasebook activity, int row) {
        ((ViewGroup) activity.findViewById(R.id.term_list)).getChildAt(row).performClick();
        // One second lets the fragment transaction and the pager settle before the fragment tagged
        // "cards" is looked up.
        idle(1000);
        return (LearnerFragment) activity.getSupportFragmentManager().findFragmentByTag("cards");
    }

    /**
     * Looks the button up inside the given row of the open card, since rows reuse ids such as
     * left_btn and mid_btn.
     */
    static View button(LearnerFragment cards, int row, int button) {
        return cards.opened_term.getView().findViewById(row).findViewById(button);
    }

    private void swipeTo(LearnerFragment cards, int item) {
        // false skips the scroll animation; the idle afterwards lets the pager's wrap handling
        // move to the real page.
        cards.pager.setCurrentItem(item, false);
        idle(1000);
    }

    @Test
    public void swipesThroughTheCardsBothWaysPastTheEnds() {
        LearnerFragment cards = open(activity, 1);
        ViewPager pager = activity.findViewById(R.id.card_viewpager);
        // Six terms plus one wrap page at each end give 8 pages; landing on page 0 moves to the
        // last term (page 6), and landing on page 7 moves to the first (page 1).
        assertEquals(8, pager.getAdapter().getCount());
        // a page index past the terms gives the first term, as the wrap page past the end does
        assertEquals("Hola", ((TermCardAdapter) pager.getAdapter()).getItem(6).getTerm());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hola", cards.opened_term.getTerm());
        swipeTo(cards, 0);
        assertEquals(6, pager.getCurrentItem());
        assertEquals("bas_gre_6", cards.opened_term.getId());
        swipeTo(cards, 7);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("bas_gre_1", cards.opened_term.getId());
        swipeTo(cards, 2);
        assertEquals("bas_gre_2", cards.opened_term.getId());
        activity.onBackPressed();
        idle(1000);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.term_list).getParent()).getVisibility());
    }

    @Test
    public void tapShowsAndHidesTheDetailsWithColouredLabels() {
        LearnerFragment cards = open(activity, 1);
        swipeTo(cards, 3);
        View card = cards.opened_term.getView();
        // Tapping the card holder toggles the details; two seconds covers the animation.
        card.findViewById(R.id.card_holder).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.details_area).getVisibility());
        assertEquals("Nice to meet you", ((TextView) card.findViewById(R.id.translate)).getText().toString());
        assertEquals("naɪs tə miːt juː", ((TextView) card.findViewById(R.id.pinyin)).getText().toString());
        CharSequence term = ((TextView) card.findViewById(R.id.term_english)).getText();
        assertEquals("Encantado (m)", term.toString());
        // Only the gender marker "(m)" is coloured, by a single ForegroundColorSpan.
        ForegroundColorSpan[] spans = ((Spanned) term).getSpans(0, term.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("(m)", term.subSequence(((Spanned) term).getSpanStart(spans[0]), ((Spanned) term).getSpanEnd(spans[0])).toString());
        card.findViewById(R.id.card_holder).performClick();
        idle(2000);
        assertEquals(View.GONE, card.findViewById(R.id.details_area).getVisibility());
    }

    @Test
    public void playsAPhraseSlowlyAndAll() throws Exception {
        LearnerFragment cards = open(activity, 1);
        Term term = cards.opened_term;
        // The main row's right button plays the phrase and reveals the speaker row; that row's mid
        // button plays the slowed version.
        button(cards, R.id.main_row, R.id.right_btn).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, term.getView().findViewById(R.id.speaker_row).getVisibility());
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(term.getMP(false)).getState());

        button(cards, R.id.speaker_row, R.id.mid_btn).performClick();
        idle(2000);
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(term.getMP(true)).getState());
        File source = new File(SharedClass.extra_path + "bas_gre_1.wav");
        File slow = new File(SharedClass.extra_path + "bas_gre_1_3.wav");
        // The slowed copy is written next to the source as bas_gre_1_3.wav and must be over 6/5 of
        // its length.
        assertTrue(slow.length() > source.length() * 6 / 5);

        // Play-all steps through the cards and stops on the last one, bas_gre_6; 20 seconds covers
        // all six.
        activity.findViewById(R.id.btn_play).performClick();
        assertTrue(cards.playing_all);
        idle(20000);
        assertFalse(cards.playing_all);
        assertEquals("bas_gre_6", cards.opened_term.getId());
    }

    /**
     * The main row's left button opens the recorder row, and that row's left button starts
     * recording.
     */
    private void record(LearnerFragment cards) {
        button(cards, R.id.main_row, R.id.left_btn).performClick();
        idle(1000);
        button(cards, R.id.recorder_row, R.id.left_btn).performClick();
        idle(100);
    }

    @Test
    public void recordsPlaysBackAndDeletesAfterConfirmationAndARestart() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LearnerFragment cards = open(activity, 1);
        record(cards);
        assertTrue(cards.isRecording);
        File recording = new File(cards.opened_term.getRecordFilePath());
        // the host's microphone: Robolectric's MediaRecorder writes no file
        new FileOutputStream(recording).close();
        // The same button stops the recording, plays it back and shows its play button.
        button(cards, R.id.recorder_row, R.id.left_btn).performClick();
        assertFalse(cards.isRecording);
        idle(2000);
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(cards.record_player).getState());
        assertEquals(View.VISIBLE, button(cards, R.id.recorder_row, R.id.mid_btn).getVisibility());

        // after a restart the card still finds the recording of the first start
        activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
        // A new Phrasebook over the same files still finds the recording; deleting it goes through
        // the overflow menu and a confirm dialog.
        cards = open(activity, 1);
        cards.opened_term.getView().findViewById(R.id.btn_overflow).performClick();
        choose(R.id.del_option);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(recording.exists());
    }

    @Test
    public void recordingStopsAtTheTimeLimitAndAsksForTheMicrophone() {
        LearnerFragment cards = open(activity, 1);
        record(cards);
        // Without the RECORD_AUDIO grant the tap asks for the permission instead of recording;
        // reporting the grant for PERMISSION_RECORDER then starts the recording.
        assertFalse(cards.isRecording);
        activity.onRequestPermissionsResult(SharedClass.PERMISSION_RECORDER,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(cards.isRecording);
        // Recording ends by itself after record_second seconds; the extra 100 ms lets that timed
        // work run.
        idle(SharedClass.record_second * 1000L + 100);
        assertFalse(cards.isRecording);
    }

    /** A microphone that has recorded nothing yet: stopping it throws, as Android's does. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop failed");
        }
    }

    @Test
    @Config(shadows = EmptyRecorder.class)
    public void aRecordingStoppedAtOnceStillReleasesTheRecorder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LearnerFragment cards = open(activity, 1);
        record(cards);
        assertTrue(cards.isRecording);
        // Here stop() throws, yet recording ends and the recorder field is cleared.
        button(cards, R.id.recorder_row, R.id.left_btn).performClick();
        assertFalse(cards.isRecording);
        assertNull(cards.recorder);
    }

    @Test
    public void favouriteLastsAfterARestart() {
        LearnerFragment cards = open(activity, 1);
        // The main row's mid button toggles the favourite for the learned language, and the stored
        // value survives a new activity.
        button(cards, R.id.main_row, R.id.mid_btn).performClick();
        assertTrue(SharedClass.helper.isFavourite("bas_gre_1", cards.learn_lang));
        activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
        cards = open(activity, 1);
        assertTrue(SharedClass.helper.isFavourite("bas_gre_1", cards.learn_lang));
        button(cards, R.id.main_row, R.id.mid_btn).performClick();
        assertFalse(SharedClass.helper.isFavourite("bas_gre_1", cards.learn_lang));
    }

    @Test
    public void copiesAndSharesAPhraseFromTheCardMenu() {
        LearnerFragment cards = open(activity, 1);
        swipeTo(cards, 2);
        cards.opened_term.getView().findViewById(R.id.btn_overflow).performClick();
        choose(R.id.copy_option);
        // The copy option opens a list dialog in which item 1 is the learned phrase; clicking it
        // puts that text on the clipboard.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Good morning", ((MenuItem) items.getAdapter().getItem(1)).getTitle().toString());
        items.performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Good morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        cards.opened_term.getView().findViewById(R.id.btn_overflow).performClick();
        choose(R.id.share_option);
        // Sharing starts a chooser whose EXTRA_INTENT carries the phrase in both languages,
        // separated by a newline.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Buenos días\nGood morning"));
    }

    @Test
    public void aLockedCardOpensTheUpgradeScreenUntilTheProItemIsUnlocked() {
        // Row 4 opens a paid scenario: its cards show pro_flag, and a tap starts InAppDialog2 for
        // a result with PURCHASE_DIALOG and the scenario id while the details stay closed.
        LearnerFragment cards = open(activity, 4);
        View card = cards.opened_term.getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.pro_flag).getVisibility());
        card.findViewById(R.id.card_holder).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult upgrade = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppDialog2.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals(SharedClass.PURCHASE_DIALOG, upgrade.requestCode);
        assertEquals("tra_hot", upgrade.intent.getStringExtra("scenario"));
        assertEquals(View.GONE, card.findViewById(R.id.details_area).getVisibility());

        // Once the pro item is unlocked, reopening the scenario rebuilds the cards without the
        // flag, and a tap shows the details.
        SharedClass.setItemUnlock(true);
        idle(100);
        activity.onBackPressed();
        cards = open(activity, 4);
        card = cards.opened_term.getView();
        assertEquals(View.GONE, card.findViewById(R.id.pro_flag).getVisibility());
        card.findViewById(R.id.card_holder).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.details_area).getVisibility());
    }

    /** Taps the item of the open popup menu, which lists only its visible items. */
    static void choose(int itemId) {
        // The first idle lets the popup appear. Every window is then searched for a ListView and
        // the item is matched by menu id, so a hidden item cannot be chosen.
        idle(100);
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = find(root, ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    // Passes the adapter's own id as a real tap would; the idle afterwards runs
                    // the click's work before returning.
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    idle(100);
                    return;
                }
            }
        }
        throw new AssertionError("no visible menu item " + itemId);
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
