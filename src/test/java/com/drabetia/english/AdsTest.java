/*
 * Robolectric tests of when the Mobile Ads SDK starts, how the child-directed tag is set, whether
 * cards show a banner, which Analytics events are logged and how AdsController.generateAds3 picks
 * an ad unit and size from a width. The tests change static SharedClass flags, so tearDown sets
 * pro, isAskGDPR and admob_standard_id back after each test.
 */
package com.drabetia.english;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
    }

    @After
    public void tearDown() {
        SharedClass.pro = true;
        SharedClass.isAskGDPR = true;
        SharedClass.admob_standard_id = "";
    }

    private static int childDirected() {
        return MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment();
    }

    @Test
    public void adsStartOnlyOnceConsentAllows() {
        // Opened before the start screen, the upgrade screen does not initialize ads while consent
        // is still to be asked; once Phrasebook has started them, a later screen reports them as
        // started.
        InAppDialog2 before = Robolectric.buildActivity(InAppDialog2.class).setup().get();
        assertFalse(before.isMobileAdsInitializeCalled.get());
        Phrasebook start = Robolectric.buildActivity(Phrasebook.class).setup().get();
        assertTrue(start.isMobileAdsInitializeCalled.get());
        InAppDialog2 after = Robolectric.buildActivity(InAppDialog2.class).setup().get();
        assertTrue(after.isMobileAdsInitializeCalled.get());
    }

    @Test
    public void withoutAskingForConsentAdsStartAtOnce() {
        // When consent is not to be asked, even the upgrade screen starts ads by itself.
        SharedClass.isAskGDPR = false;
        InAppDialog2 screen = Robolectric.buildActivity(InAppDialog2.class).setup().get();
        assertTrue(screen.isMobileAdsInitializeCalled.get());
    }

    @Test
    public void parentalControlTagsRequestsChildDirectedOnTheOnlyInitialization() {
        Phrasebook start = Robolectric.buildActivity(Phrasebook.class).setup().get();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, childDirected());
        // Setting the static flag and calling checkGDPR again leaves the tag unspecified; the tag
        // becomes TRUE only when a new Phrasebook starts with parent_control stored in
        // preferences.
        SharedClass.parent_control = true;
        start.checkGDPR();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, childDirected());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("parent_control", true).commit();
        Robolectric.buildActivity(Phrasebook.class).setup();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, childDirected());
    }

    /**
     * Starts the app with the given pro flag, opens the first scenario's cards, waits two seconds
     * for the banner to be laid out and returns the card's ad container.
     */
    private ViewGroup adArea(boolean pro) {
        SharedClass.pro = pro;
        Phrasebook start = Robolectric.buildActivity(Phrasebook.class).setup().get();
        LearnerFragment cards = CardsTest.open(start, 1);
        CardsTest.idle(2000);
        return cards.opened_term.getView().findViewById(R.id.adView);
    }

    @Test
    public void aCardShowsABannerOnlyForUsersWhoAreNotPro() {
        ViewGroup area = adArea(false);
        assertEquals(View.VISIBLE, area.getVisibility());
        AdView banner = (AdView) area.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A positive height shows the banner was laid out, not only added.
        assertTrue(banner.getHeight() > 0);

        area = adArea(true);
        assertEquals(View.GONE, area.getVisibility());
        assertEquals(0, area.getChildCount());
    }

    /**
     * Scans from newest to oldest, so it returns the latest bundle with that name, or null.
     */
    private static Bundle last(String name) {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(null).getEvents();
        for (int i = events.size() - 1; i >= 0; i--) if (events.get(i).first.equals(name)) return events.get(i).second;
        return null;
    }

    @Test
    public void screenViewsAndButtonEventsAreLogged() {
        Robolectric.buildActivity(InAppDialog2.class).setup();
        assertEquals("InAppDialog2", last(FirebaseAnalytics.Event.VIEW_ITEM).getString(FirebaseAnalytics.Param.ITEM_NAME));
        Phrasebook start = Robolectric.buildActivity(Phrasebook.class).setup().get();
        LearnerFragment cards = CardsTest.open(start, 1);
        cards.opened_term.getView().findViewById(R.id.btn_overflow).performClick();
        CardsTest.choose(R.id.share_option);
        // Choosing Share logs an "event" whose label is the open card's term id.
        assertEquals("Share phrases", last("event").getString("action"));
        assertEquals("bas_gre_1", last("event").getString("label"));
    }

    @Test
    public void bannerUnitAndSizeFollowTheWidth() {
        Phrasebook start = Robolectric.buildActivity(Phrasebook.class).setup().get();
        FrameLayout holder = new FrameLayout(start);
        float density = start.getResources().getDisplayMetrics().density;
        // Each pair is a width in dp and the resource name of the unit expected for it;
        // generateAds3 takes pixels, hence the density factor.
        String[][] cases = {{"320", "admob_id_banner"}, {"500", "admob_id_fullbanner"}, {"800", "admob_id_leaderboard"}};
        for (String[] c : cases) {
            AdView banner = AdsController.generateAds3(start, holder, "", false, Integer.parseInt(c[0]) * density);
            assertEquals(c[0], start.getString(SharedClass.getResource(start, c[1], "string")), banner.getAdUnitId());
            assertEquals(Integer.parseInt(c[0]), banner.getAdSize().getWidth());
        }
        // At 300 dp, below the smallest case, no unit and no size are set.
        AdView narrow = AdsController.generateAds3(start, holder, "", false, 300 * density);
        assertNull(narrow.getAdUnitId());
        assertNull(narrow.getAdSize());
        // true as the fourth argument gives SMART_BANNER at 500 dp, and a non-empty
        // admob_standard_id replaces the unit passed in.
        assertSame(AdSize.SMART_BANNER, AdsController.generateAds3(start, holder, "unit", true, 500 * density).getAdSize());
        SharedClass.admob_standard_id = "standard";
        assertEquals("standard", AdsController.generateAds3(start, holder, "unit", false, 500 * density).getAdUnitId());
    }
}
