/*
 * Checks the launcher list and the language, rating, term-lookup and suggestion logic held in
 * SharedClass, using Robolectric's application context. Language settings live in shared
 * preferences: the first read derives a value from the default Locale and stores it, and from then
 * on the locale no longer matters. The learn language is then chosen from the family of the
 * preferred language. The term tests call loadDataXML before retrivalTerm or
 * generateSuggestTermList.
 */
package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {
    /**
     * Application context shared by every test here; Robolectric gives each test a fresh
     * application, so preferences written through it do not carry over.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Collects the label of each direct child of term_list in display order; every child must be a
     * TextView, or the cast throws ClassCastException.
     */
    private static List<String> texts(Activity activity) {
        ViewGroup items = activity.findViewById(R.id.term_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) texts.add(((TextView) items.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void startListsCategoriesAndScenarios() {
        Phrasebook activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
        // The expected order is the order on screen, in English when no language has been chosen.
        assertEquals(List.of("Basics", "Greetings", "Courtesy", "Travel", "At the hotel"), texts(activity));
        // Start-up is also expected to create the shared helper and biller.
        assertTrue(SharedClass.helper != null && SharedClass.biller != null);
    }

    @Test
    public void startListsInThePreferredLanguage() {
        // Setting the preference before the activity is built is what makes the list come out in
        // Traditional Chinese.
        SharedClass.setPreferredLanguage(context, "zh_Hant");
        Phrasebook activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
        assertEquals(List.of("基本", "問候", "禮貌", "旅遊", "在酒店"), texts(activity));
    }

    @Test
    public void preferredLanguageComesFromTheDeviceLocaleOnce() {
        // Each pair maps a device locale to the setting derived from it: Chinese regions pick a
        // script, es_MX becomes es_LA, in_ID becomes id, and an unmatched locale such as sw_KE
        // falls back to zh_Hant.
        String[][] cases = {{"zh_TW", "zh_Hant"}, {"zh_CN", "zh_Hans"}, {"es_MX", "es_LA"}, {"es_ES", "es_ES"},
                {"en_GB", "en_GB"}, {"en_US", "en_US"}, {"fr_FR", "fr"}, {"in_ID", "id"}, {"sw_KE", "zh_Hant"}};
        for (String[] c : cases) {
            // Clearing preferences before each case forces a fresh derivation; otherwise the first
            // stored value would come back for every locale.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            // Splitting on the underscore gives language and country, so "es_MX" becomes new
            // Locale("es", "MX").
            String[] parts = c[0].split("_");
            Locale.setDefault(new Locale(parts[0], parts[1]));
            // The locale is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], SharedClass.getPreferredLanguageSetting(context));
        }
        // stored now: a later locale change does not matter
        Locale.setDefault(Locale.GERMANY);
        // The last case stored zh_Hant, and that value comes back even with the default locale now
        // set to Germany.
        assertEquals("zh_Hant", SharedClass.getPreferredLanguageSetting(context));
        SharedClass.setPreferredLanguage(context, "es");
        // A bare family name "es" reads back as the es_ES variant.
        assertEquals("es_ES", SharedClass.getPreferredLanguageSetting(context));
    }

    @Test
    public void learnLanguageFollowsThePreferredVariantOfItsFamily() {
        SharedClass.setPreferredLanguage(context, "en_GB");
        // en_GB preferred gives en_GB to learn; zh_Hant, outside the English family, gives plain
        // en; and an explicit es_LA learn setting gives way to a preferred es_ES from the same
        // family.
        assertEquals("en_GB", SharedClass.getLearnLanguageSetting(context));
        SharedClass.setPreferredLanguage(context, "zh_Hant");
        assertEquals("en", SharedClass.getLearnLanguageSetting(context));
        SharedClass.setLearnLanguage(context, "es_LA");
        SharedClass.setPreferredLanguage(context, "es_ES");
        assertEquals("es_ES", SharedClass.getLearnLanguageSetting(context));
    }

    @Test
    public void loadLangSettingSetsTheLocaleOfChineseScripts() {
        SharedClass.setPreferredLanguage(context, "zh_Hans");
        SharedClass.loadLangSetting(context);
        // zh_Hans sets the resource configuration's first locale to zh-CN, while zh_Hant is
        // checked through the JVM default, which must become Locale.TAIWAN.
        assertEquals(new Locale("zh", "CN"), context.getResources().getConfiguration().getLocales().get(0));
        SharedClass.setPreferredLanguage(context, "zh_Hant");
        SharedClass.loadLangSetting(context);
        assertEquals(Locale.TAIWAN, Locale.getDefault());
    }

    @Test
    public void anUpgradedDatabaseAsksForARatingAgain() {
        // A database at version 1 plus a stored version_major of 1 make the next start see an
        // older install, which is expected to clear rated.
        SQLiteDatabase old = context.openOrCreateDatabase("phrasebook.db", Context.MODE_PRIVATE, null);
        old.setVersion(1);
        old.close();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_major", 1).commit();
        SharedClass.setRated(context, true);
        Robolectric.buildActivity(Phrasebook.class).setup();
        assertFalse(SharedClass.rated);
        SharedClass.setRated(context, true);
        // The second start finds nothing older, so the rating set just before it stays true.
        Robolectric.buildActivity(Phrasebook.class).setup();
        assertTrue(SharedClass.rated);
    }

    @Test
    public void retrivalTermFindsTermsOfTheShippedData() {
        SharedClass.loadDataXML(context);
        // With the trailing 0 the plain key bas_gre_2 resolves to the Chinese term, the English
        // translation with its phonetics, and its scenario.
        Term term = SharedClass.retrivalTerm("bas_gre_2", "en", "zh_Hant", 0, context);
        assertEquals("早安", term.getTerm());
        assertEquals("Good morning", term.getTranslate());
        assertEquals("ɡʊd ˈmɔːnɪŋ", term.getTranslatePinYin());
        assertEquals("bas_gre", term.getScenario());
        // With 1 the lookup needs the scenario-prefixed key bas_gre_bas_gre_1, and the plain key
        // gives null.
        assertEquals("Hello", SharedClass.retrivalTerm("bas_gre_bas_gre_1", "en", "es", 1, context).getTranslate());
        assertNull(SharedClass.retrivalTerm("bas_gre_1", "en", "es", 1, context));
        // An unknown key gives null rather than throwing.
        assertNull(SharedClass.retrivalTerm("nothing", "en", "es", 0, context));
    }

    @Test
    public void suggestionsSkipFlaggedChildAndOverlongTerms() {
        SharedClass.loadDataXML(context);
        // internal is cleared first so the full suggestion list is built.
        SharedClass.internal = false;
        SharedClass.generateSuggestTermList("en", "es", context);
        // bas_cou_2 is flagged R, bas_gre_6 is not a top term, tra_hot_3's Spanish is over 24 letters
        assertEquals(List.of("bas_gre_1", "bas_gre_2", "bas_gre_3", "bas_gre_5", "bas_cou_1", "bas_cou_3", "tra_hot_1"),
                SharedClass.suggestionList);
        SharedClass.internal = true;
        SharedClass.generateSuggestTermList("en", "es", context);
        // The flag is put back before the assertion, so a failure here does not leave it set for
        // later tests.
        SharedClass.internal = false;
        // With internal set, only bas_gre_1 remains.
        assertEquals(List.of("bas_gre_1"), SharedClass.suggestionList);
    }
}
