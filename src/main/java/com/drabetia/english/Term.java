/*
 * Wraps a TermBean for display and audio. Its texts are resolved once per language when it is
 * built, and its sound is produced on first play. Playing copies the bundled asset to extra_path
 * once, runs SoundStretch on it at the requested tempo into a _2 or _3 file, and caches one
 * MediaPlayer per kind until the speed changes or releasePlayers frees it. LearnerFragment sets
 * the scenario id and position after construction; the scenario shapes getLocalId and so the
 * recording paths.
 */
package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One phrase as a card shows it: the term in the preferred language, its translation and reading
 * in the learn language, its sound players and its recording.
 */
public class Term {
    private final TermBean bean;
    private final String term;
    private final String translate;
    private final String translate_pinyin;
    private final boolean paid;
    private String scenario = "";
    private int position;
    private View view;
    private View child_view;
    private boolean expand;
    private boolean open;
    private MediaPlayer mp;
    private MediaPlayer mp_slow;
    /**
     * NaN compares unequal to every speed, so after releasePlayers no cached speed can match.
     */
    private float mp_speed = Float.NaN;
    private float mp_slow_speed = Float.NaN;

    public Term(TermBean tb, String term_lang, String translate_lang, Context context) {
        this(tb, term_lang, translate_lang, false);
    }

    public Term(TermBean tb, String term_lang, String translate_lang, boolean paid) {
        bean = tb;
        term = tb.getTitle(term_lang);
        // term is in term_lang, translate and its reading in translate_lang; a language with no
        // entry gives "" rather than null.
        translate = tb.getTitle(translate_lang);
        translate_pinyin = tb.getReading(translate_lang);
        this.paid = paid;
    }

    public String getId() {
        return bean.getTid();
    }

    /** Unique within the data: the scenario id and the term id. */
    public String getLocalId() {
        // Scenario "s1" and tid "t7" give "s1_t7"; before setScenario the prefix is empty, giving
        // "_t7".
        return scenario + "_" + bean.getTid();
    }

    public String getTerm() {
        return term;
    }

    public String getTranslate() {
        return translate;
    }

    public String getTranslatePinYin() {
        return translate_pinyin;
    }

    public SpannableString getSpannableTerm() {
        return new SpannableString(term);
    }

    public SpannableString getSpannableTranslate() {
        return new SpannableString(translate);
    }

    public SpannableString getSpannableTranslatePinYin() {
        return new SpannableString(translate_pinyin);
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setChildView(View child_view) {
        this.child_view = child_view;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /** Opened for this session, e.g. after the user watched an ad for its scenario. */
    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
    }

    /** A free phrase, or a paid one once the pro item is unlocked. */
    public boolean isUnlock() {
        return !paid || SharedClass.isItemUnlock();
    }

    public String getRecordFilePath() {
        // extra_path, record_folder, local id, "_" and record_filename2 joined, so each scenario
        // and term pair has its own recording file.
        return SharedClass.extra_path + SharedClass.record_folder + getLocalId() + "_" + SharedClass.record_filename2;
    }

    public String getRecordFilePathOld() {
        return SharedClass.extra_path + SharedClass.record_folder + getLocalId() + "_" + SharedClass.record_filename;
    }

    /** The sound at normal speed is <name>_2.wav, the slow one <name>_3.wav, both made from <name>.wav. */
    private String soundFile(String suffix) {
        return SharedClass.extra_path + bean.getTid() + suffix + ".wav";
    }

    private String prepareSound(Context context, String suffix, float tempo) throws Exception {
        // The base file is named by tid and shared by both players, while the asset it comes from
        // is named by getSound.
        File source = new File(soundFile(""));
        // The asset is copied only when the base file is missing; later calls reuse the file on
        // disk.
        if (!source.exists()) {
            try (InputStream in = context.getAssets().open("sound/" + bean.getSound() + ".wav");
                 OutputStream out = new FileOutputStream(source)) {
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        String target = soundFile(suffix);
        // SoundStretch runs again on each call, even when the target already exists.
        new SoundStretch().process(source.getPath(), target, tempo, 0, 0);
        return target;
    }

    private MediaPlayer createPlayer(Context context, boolean slow, float speed) {
        try {
            MediaPlayer player = new MediaPlayer();
            // Slow selects _3 and normal _2; speed is passed as the tempo.
            player.setDataSource(prepareSound(context, slow ? "_3" : "_2", speed));
            player.prepare();
            return player;
        } catch (Exception e) {
            SharedClass.appendLog(e);
            return null;
        }
    }

    /** Makes the normal-speed player for this speed, unless it is already there. */
    public void initMP(Activity activity, float speed) {
        // initMP at 1.0 twice reuses the player; a call at 0.8 releases it and builds a new one.
        if (mp != null && mp_speed == speed) return;
        if (mp != null) mp.release();
        mp = createPlayer(activity, false, speed);
        // Set even when creation failed; mp is then null, so the next call tries again.
        mp_speed = speed;
    }

    public MediaPlayer getMP(boolean slow) {
        return slow ? mp_slow : mp;
    }

    public void playSound(Activity activity, float speed, MediaPlayer.OnCompletionListener listener) {
        playSound(activity, speed, listener, null, null);
    }

    public void playSound(Activity activity, float speed, MediaPlayer.OnCompletionListener listener, CircleView circle, Handler handler) {
        initMP(activity, speed);
        play(mp, listener, circle, handler);
    }

    public void playSlowSound(Activity activity, float speed, MediaPlayer.OnCompletionListener listener) {
        playSlowSound(activity, speed, listener, null, null);
    }

    public void playSlowSound(Activity activity, float speed, MediaPlayer.OnCompletionListener listener, CircleView circle, Handler handler) {
        // The slow player uses the same caching as initMP, keyed on mp_slow_speed.
        if (mp_slow == null || mp_slow_speed != speed) {
            if (mp_slow != null) mp_slow.release();
            mp_slow = createPlayer(activity, true, speed);
            mp_slow_speed = speed;
        }
        play(mp_slow, listener, circle, handler);
    }

    /** Plays from the start; the handler gets the circle and the duration to draw the progress. */
    private void play(MediaPlayer player, MediaPlayer.OnCompletionListener listener, CircleView circle, Handler handler) {
        if (player == null) {
            // The listener still fires, with a null player, so a caller waiting for the end is not
            // left waiting.
            if (listener != null) listener.onCompletion(null);
            return;
        }
        player.setOnCompletionListener(listener);
        // Rewinding first makes a replay start from the beginning even if the last playback was
        // cut short.
        player.seekTo(0);
        if (circle != null && handler != null) {
            Message msg = new Message();
            msg.obj = circle;
            Bundle bundle = new Bundle();
            // Duration in milliseconds for the handler; LearnerFragment's progressHandler animates
            // the circle over it.
            bundle.putInt("duration", player.getDuration());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        player.start();
    }

    public void releasePlayers(Activity activity) {
        if (mp != null) mp.release();
        if (mp_slow != null) mp_slow.release();
        mp = null;
        mp_slow = null;
        // Resetting both speeds to NaN makes the next play build fresh players.
        mp_speed = mp_slow_speed = Float.NaN;
    }

    public void release(Activity activity) {
        releasePlayers(activity);
        // Also drops the card views, so the term no longer holds them.
        view = null;
        child_view = null;
    }
}
