/*
 * Tests Term's lock and open rules, DataHelper's per-language favourites and SoundStretch's tempo
 * and rate changes, using phrase data that setUp loads into SharedClass. The audio test writes its
 * own tone and measures length and pitch from the raw samples.
 */
package com.drabetia.english;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedClass.helper = new DataHelper(context);
        SharedClass.loadDataXML(context);
    }

    /**
     * Walks categories, scenarios, sub-scenarios and terms in turn, and fails the test if the id
     * is absent.
     */
    private TermBean bean(String tid) {
        for (CategoryBean c : SharedClass.phrasebean.getCategoryBeanArray())
            for (ScenarioBean s : c.getScenarioBeanArray())
                for (SubScenarioBean sub : s.getSubScenarioBeanArray())
                    for (TermBean tb : sub.getTermBeanArray())
                        if (tb.getTid().equals(tid)) return tb;
        throw new AssertionError(tid);
    }

    @Test
    public void paidTermsUnlockWithTheProItemAndLockAgainOnRefund() {
        Term free = new Term(bean("bas_gre_1"), "es", "en", false);
        // The last argument marks the term as paid: it stays locked even when opened, and is
        // unlocked only while the pro item is.
        Term paid = new Term(bean("tra_hot_1"), "es", "en", true);
        assertTrue(free.isUnlock());
        assertFalse(paid.isUnlock());
        paid.open();
        assertTrue(paid.isOpen());
        assertFalse(paid.isUnlock());
        SharedClass.setItemUnlock(true);
        // The main looper runs its queued work before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paid.isUnlock());
        SharedClass.setItemUnlock(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paid.isUnlock());
    }

    @Test
    public void favouritesAreKeptPerLanguageAndGlobalOnceInAll() {
        Term term = new Term(bean("bas_cou_1"), "es", "en", false);
        String[] languages = context.getResources().getStringArray(R.array.array_language);
        for (String lang : languages) SharedClass.helper.addFav(term, lang);
        // Global favourite means the term is a favourite in all languages.length languages;
        // removing one language ends that status and leaves the others alone.
        SharedClass.helper.addFav(term, "en");
        assertTrue(SharedClass.helper.isGlobalFavourite("bas_cou_1", languages.length));
        SharedClass.helper.deleteFav("bas_cou_1", "es");
        assertFalse(SharedClass.helper.isGlobalFavourite("bas_cou_1", languages.length));
        assertFalse(SharedClass.helper.isFavourite("bas_cou_1", "es"));
        assertTrue(SharedClass.helper.isFavourite("bas_cou_1", "en"));
        assertFalse(SharedClass.helper.isFavourite("bas_cou_2", "en"));
    }

    /** A 16-bit mono WAV of a 400 Hz tone, one second long. */
    private static File tone(File dir) throws Exception {
        int rate = 8000;
        // A 44-byte header followed by 8000 × 2 = 16000 bytes of samples, so the RIFF size field
        // is 36 + 16000.
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        for (int i = 0; i < rate; i++) b.putShort((short) (10000 * Math.sin(2 * Math.PI * 400 * i / rate)));
        File f = new File(dir, "tone.wav");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b.array()); }
        return f;
    }

    /** Samples, and sign changes per second of the middle half (the pitch). */
    private static double[] measure(File f) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int n = (b.limit() - 44) / 2, crossings = 0;
        // Compares each sample's sign with that of the sample before it over the middle half; a
        // sine crosses zero twice per cycle, so 400 Hz gives about 800 crossings per second.
        for (int i = n / 4 + 1; i < 3 * n / 4; i++) if ((b.getShort(44 + 2 * i) >= 0) != (b.getShort(42 + 2 * i) >= 0)) crossings++;
        // The middle half is n/2 samples, or (n/2)/8000 seconds, so crossings × 8000 / (n/2) is
        // crossings per second.
        return new double[]{n, crossings * 8000.0 / (n / 2)};
    }

    @Test
    public void soundStretchChangesTempoWithoutPitchAndRateWithIt() throws Exception {
        File in = tone(context.getCacheDir());
        File slow = new File(context.getCacheDir(), "slow.wav"), fast = new File(context.getCacheDir(), "fast.wav");
        // As asserted below, -20 in the first numeric argument slows the tempo to 0.8 at the same
        // pitch (1.25 times the samples), and 100 in the third doubles the rate (half the samples,
        // double the pitch).
        new SoundStretch().process(in.getPath(), slow.getPath(), -20f, 0, 0);
        new SoundStretch().process(in.getPath(), fast.getPath(), 0, 0, 100f);
        double[] original = measure(in), slowed = measure(slow), sped = measure(fast);
        assertEquals(original[0] / 0.8, slowed[0], 2);
        assertEquals(original[1], slowed[1], original[1] * 0.05);
        assertEquals(original[0] / 2, sped[0], 2);
        assertEquals(original[1] * 2, sped[1], original[1] * 0.05);
    }
}
