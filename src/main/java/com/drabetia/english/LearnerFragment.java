/*
 * Builds a pager of cards for one scenario and runs its sound, play-all, recording and unlock
 * flows on the main thread. onCreateView collects the terms of the scenario id in the arguments
 * into terms, with each term's position equal to its index there. It passes that list to a
 * TermCardAdapter and keeps opened_term in step with the selected page. The handlers are the entry
 * points for messages: adsHandler rebuilds the cards after an ad, progressHandler animates a
 * CircleView, and each playAllHandler message plays one term. onDestroyView stops play-all and
 * frees every term's players.
 */
package com.drabetia.english;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * The cards of one scenario in a ViewPager through TermCardAdapter. The pager wraps: page 0 shows
 * the last term and page size+1 the first, and landing on either jumps to the real page.
 */
public class LearnerFragment extends FragmentClass {
    /**
     * The term on the page now on screen. It is set in onCreateView and on each real page
     * selection, and the play button, the handlers and startRecorder read it.
     */
    public Term opened_term;
    /**
     * playing_all gates playAllHandler: once stopPlayAll clears it, any next_pos message still
     * queued does nothing. The recording task checks isRecording before it ends a recording.
     */
    public boolean playing_all, clicked_term, finish_click, isRecording;
    /**
     * Wall-clock start of the current recording in milliseconds; startRecorder moves the previous
     * value into last_record_start before it overwrites this one.
     */
    public long record_start, last_record_start;
    public String learn_lang, preferred_lang;
    public MediaPlayer record_player;
    public MediaRecorder recorder;
    public FutureTask<Void> recordTask;
    /**
     * Filled in data order in onCreateView, so an entry's index equals its position; Phrasebook's
     * context menu looks terms up by that index.
     */
    ArrayList<Term> terms = new ArrayList<>();
    TermCardAdapter adapter;
    ViewPager pager;
    /**
     * The same listener object goes to requestAudioFocus and abandonAudioFocus, which is how the
     * system matches the release to the request; focus changes themselves are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };

    /** Opens the cards of the scenario in the message's obj, after the user watched an ad. */
    public Handler adsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a String equal to this fragment's scenario id gets through. A result for
            // another scenario, or one that arrives before onCreateView built the adapter, changes
            // nothing.
            if (adapter == null || !(msg.obj instanceof String) || !msg.obj.equals(getArguments().getString("scenario"))) return;
            adapter.openUnlock();
            // ViewPager.setAdapter resets the pager to its first page, so the current page is
            // saved first and restored without animation after the pages are rebuilt in their
            // unlocked state.
            int current = pager.getCurrentItem();
            pager.setAdapter(adapter);
            pager.setCurrentItem(current, false);
        }
    };

    /** Draws the progress of a clip on the CircleView in obj over the "duration" in milliseconds. */
    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final CircleView circle = (CircleView) msg.obj;
            // getDuration can report -1 when the length is unknown, and setDuration rejects
            // negative values; Math.max turns that into 0, so the circle fills at once.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(0, msg.getData().getInt("duration")));
            // The fraction runs from 0 to 1, so for a 2000 ms clip the progress reaches 0.5 after
            // about 1000 ms.
            animator.addUpdateListener(a -> circle.setProgress((Float) a.getAnimatedValue()));
            animator.start();
        }
    };

    /** Pulses the favourite button of the opened card when a favourite is added. */
    public Handler animateHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no card bound to a view yet there is nothing to pulse.
            if (opened_term == null || opened_term.getView() == null) return;
            View fav = opened_term.getView().findViewById(R.id.main_row).findViewById(R.id.mid_btn);
            // Scales 1 to 1.3 and back to 1 on both axes within 300 ms, so the button ends at its
            // normal size.
            ObjectAnimator.ofPropertyValuesHolder(fav, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f)).setDuration(300).start();
        }
    };

    /** Plays the term at "next_pos" and shows its card; past the last term play-all stops. */
    public Handler playAllHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // next_pos is a term index, not a page index; a missing key reads as 0.
            int pos = msg.getData().getInt("next_pos");
            if (!playing_all || adapter == null) return;
            // The end stops play-all instead of wrapping: with 5 terms, next_pos 5 ends it.
            if (pos >= terms.size()) {
                stopPlayAll();
                return;
            }
            // With wrapping, page index is term index + 1 because page 0 holds the copy of the
            // last term. The scroll selects the page, so onPageSelected sets opened_term to this
            // term.
            pager.setCurrentItem(pos + 1, true);
            adapter.handleSoundClick(terms.get(pos));
        }
    };

    /**
     * The scenario id travels in the arguments, where onCreateView, adsHandler and Phrasebook read
     * it back.
     */
    public static LearnerFragment newInstance(String scenario) {
        LearnerFragment f = new LearnerFragment();
        Bundle b = new Bundle();
        b.putString("scenario", scenario);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.card_page, container, false);
        learn_lang = SharedClass.getLearnLanguageSetting(getActivity());
        preferred_lang = SharedClass.getPreferredLanguageSetting(getActivity());
        String sid = getArguments().getString("scenario");
        boolean unlocked = true;
        // Every category and scenario is scanned. If several scenarios share the id, all their
        // terms are appended and the last match sets unlocked. With no match, terms stays empty
        // and unlocked stays true.
        for (CategoryBean category : SharedClass.phrasebean.getCategoryBeanArray())
            for (ScenarioBean scenario : category.getScenarioBeanArray())
                if (scenario.getSid().equals(sid)) {
                    // A paid scenario opens only with the pro item; the adapter receives this
                    // flag.
                    unlocked = !scenario.isPaid() || SharedClass.isItemUnlock();
                    for (SubScenarioBean sub : scenario.getSubScenarioBeanArray())
                        for (TermBean tb : sub.getTermBeanArray()) {
                            // paid comes from the scenario, so each term of a paid scenario
                            // reports isUnlock false until the pro item is unlocked.
                            Term term = new Term(tb, preferred_lang, learn_lang, scenario.isPaid());
                            term.setScenario(sid);
                            // The position is set before the add, so it equals the term's index in
                            // terms.
                            term.setPosition(terms.size());
                            terms.add(term);
                        }
                }
        adapter = new TermCardAdapter(getActivity(), terms, inflater, false, this, unlocked);
        adapter.initHandler();
        pager = parent_view.findViewById(R.id.card_viewpager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With two or more terms the pager has size + 2 pages. With 3 terms, pages 0 to 4
                // exist: page 0 jumps to 3 (the last term) and page 4 jumps to 1 (the first term).
                // The jump selects the real page, and the else branch runs for that page.
                if (terms.size() > 1 && position == 0) {
                    pager.setCurrentItem(terms.size(), false);
                } else if (terms.size() > 1 && position == terms.size() + 1) {
                    pager.setCurrentItem(1, false);
                } else {
                    // The card being left is told before opened_term moves on.
                    if (opened_term != null) adapter.leaveCard(opened_term);
                    // Page p shows term p - 1 when wrapping is on; with a single term page 0 is
                    // term 0.
                    opened_term = terms.get(terms.size() > 1 ? position - 1 : position);
                    adapter.updateStatus(opened_term);
                    showBanner();
                }
            }
        });
        // An empty scenario leaves opened_term null, and the play button, the banner and the post
        // below then skip their work.
        if (!terms.isEmpty()) {
            opened_term = terms.get(0);
            pager.setCurrentItem(terms.size() > 1 ? 1 : 0, false);
        }
        parent_view.findViewById(R.id.btn_play).setOnClickListener(v -> {
            if (playing_all) {
                stopPlayAll();
            } else if (opened_term != null) {
                // Focus is requested once per play-all run and given up in stopPlayAll.
                AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                audio.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                playing_all = true;
                updatePlayAllItem();
                // Play-all starts from the card on screen, not from the first term.
                Message msg = new Message();
                msg.getData().putInt("next_pos", opened_term.getPosition());
                playAllHandler.sendMessage(msg);
            }
        });
        updatePlayAllItem();
        // post runs after the current main-thread work, so the status and the banner are applied
        // after onCreateView has returned the view.
        parent_view.post(() -> {
            if (opened_term == null) return;
            adapter.updateStatus(opened_term);
            showBanner();
        });
        return parent_view;
    }

    /** A user who is not pro gets a banner in the opened card's ad area. */
    private void showBanner() {
        // Pro users, an empty scenario or a detached fragment get no banner.
        if (SharedClass.pro || opened_term == null || getActivity() == null) return;
        AdView banner = AdsController.generateAds3(getActivity(), pager);
        if (banner != null) adapter.addAdView(banner, opened_term);
    }

    @Override
    public void onDestroyView() {
        // Stopping first drops any queued play-all message and abandons focus while the activity
        // is still reachable.
        stopPlayAll();
        if (adapter != null) {
            adapter.clearAll();
            // A term whose players are released builds new ones on its next play, because initMP
            // and playSlowSound rebuild a null player.
            for (Term term : terms) term.releasePlayers(getActivity());
        }
        super.onDestroyView();
    }

    public boolean isSuggest() {
        // Missing arguments count as false; newInstance sets neither key, so fragments it makes
        // read false here.
        return getArguments() != null && getArguments().getBoolean("suggest");
    }

    public boolean isSearch() {
        return getArguments() != null && getArguments().getBoolean("search");
    }

    /**
     * Runs after each change to playing_all: record_play2 shows while playing, speaker otherwise.
     * It is skipped before the view exists.
     */
    public void updatePlayAllItem() {
        if (parent_view == null) return;
        ((ImageView) parent_view.findViewById(R.id.btn_play)).setImageResource(playing_all ? R.drawable.record_play2 : R.drawable.speaker);
    }

    public void stopPlayAll() {
        // Also runs with play-all already off, for example from onDestroyView; then it only resets
        // the icon and abandons focus again.
        playing_all = false;
        updatePlayAllItem();
        releaseAudioFocus();
    }

    /** The cards have no selector open beside them, so there is nothing to close. */
    public void hideCardSelector() {
    }

    public void hideKeyboard() {
        if (getActivity() == null || parent_view == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parent_view.getWindowToken(), 0);
    }

    public void releaseAudioFocus() {
        // Without an activity the audio service cannot be reached, so focus is left as it is.
        if (getActivity() == null) return;
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
    }

    /** Records the opened term into its record file; the time limit stops it after record_second. */
    public void startRecorder() {
        // The term is captured now, so the timed stop ends the recording of the card it began on,
        // even after a swipe.
        final Term term = opened_term;
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Out of order it throws.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(term.getRecordFilePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            SharedClass.appendLog(e);
            outputToSnackbar(getString(R.string.record_deny));
            return;
        }
        isRecording = true;
        last_record_start = record_start;
        record_start = System.currentTimeMillis();
        // Runs on the main thread after the time limit and ends the recording through the adapter
        // only while isRecording is still true and the adapter exists.
        recordTask = new FutureTask<>(() -> {
            if (isRecording && adapter != null) {
                adapter.afterRecord(term);
                SharedClass.playSound(getActivity(), R.raw.record_end);
            }
            return null;
        });
        // With record_second 5 it runs 5000 ms later; 1000L makes the delay a long.
        new Handler(Looper.getMainLooper()).postDelayed(recordTask, SharedClass.record_second * 1000L);
    }

    /** The app keeps recordings on the device: a finished one is shown on its card. */
    public void startUpload(Term term) {
        if (adapter != null) adapter.updateStatus(term);
    }

    public void outputToSnackbar(String text) {
        // Skipped once the view is gone, because a Snackbar needs a view to anchor to.
        if (parent_view != null) Snackbar.make(parent_view, text, Snackbar.LENGTH_SHORT).show();
    }
}
