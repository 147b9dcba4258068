package com.drabetia.english;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class TermCardAdapter extends PagerAdapter {
    private Object hide_animation2;
    private Object panel_show_animation;
    private Object panel_show_animation2;
    private Object panel_hide_animation;
    private Object panel_hide_animation2;
    ArrayList<String> scenarioList;
    private int animate_time = 500;
    private LearnerFragment f;
    private ViewGroup adView;
    private boolean showAds;
    private boolean fav;
    private boolean ads_ready = false;
    private int card_h = 0;
    private int bottom_h2 = 0;
    private int panel_h = 0;
    private float ratio_top = 2;
    private float ratio_bottom = 1;
    private float ratio_top_expand = 4;
    private float ratio_bottom_expand = 6;
    /**
     * Stops recording for the term and restores its recorder buttons to the "has recording" state.
     * The task is cancelled before the recorder is stopped, and the recorder is stopped before it
     * is released; it is then nulled so it is never released twice. The upload starts only after
     * recording has stopped.
     */
    public void afterRecord(Term tm){
        //stop recording
        if (f.recordTask != null && !f.recordTask.isCancelled())
            f.recordTask.cancel(true);
        if(f.recorder!=null){
            f.recorder.stop();
            f.recorder.release();
            f.recorder=null;
        }
        f.isRecording=false;
        if(f!=null)f.startUpload(tm);
        // Views exist only for cards that are currently inflated, so the UI reset is skipped
        // otherwise.
        if(tm.getView()!=null) {
            ImageView mic_icon = tm.getView().findViewById(R.id.main_row).findViewById(R.id.left_btn).findViewById(R.id.icon);

            SharedClass.setTint(mContext, mic_icon, R.drawable.record, R.color.recorder_color,R.color.recorder_color,R.color.recorder_color,false);

            final View recorder_row = tm.getView().findViewById(R.id.recorder_row);
            // A recording now exists, so the playback button and its spacer are shown.
            recorder_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
            recorder_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
            View btn = recorder_row.findViewById(R.id.left_btn);
            ImageView img = btn.findViewById(R.id.icon);
            img.setVisibility(View.VISIBLE);
            CircleView c = btn.findViewById(R.id.circle);
            c.setSquare(false);
            c.clearArc();
            c = btn.findViewById(R.id.circle2);
            c.setVisibility(View.GONE);
            c.clearArc();
        }
    }
    
    /**
     * Puts every button on the term's card back into its idle state. The mic tint and the playback
     * button depend on whether a recording file exists. Any failure is swallowed so that resetting
     * the buttons never throws.
     */
    public static void resetAllButtons(Term tm, Context mContext){
        SharedClass.appendLog("resetAllButtons");
        try{
            if(tm.getView()!=null) {
                View main_row=tm.getView().findViewById(R.id.main_row);
                View speaker_row=tm.getView().findViewById(R.id.speaker_row);
                View recorder_row=tm.getView().findViewById(R.id.recorder_row);

                View btn = main_row.findViewById(R.id.left_btn);
                ImageView img = btn.findViewById(R.id.icon);

                try {
                    File recordFile = new File(tm.getRecordFilePath());
                    if (!recordFile.exists()) {
                        // Falls back to the older recording path when no file exists at the
                        // current one.
                        recordFile = new File(tm.getRecordFilePathOld());
                    }
                    if (recordFile.exists()) {
                        recorder_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
                        recorder_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
                        SharedClass.setTint(mContext, img, R.drawable.record, R.color.recorder_color, R.color.recorder_color, R.color.recorder_color, false);
                    } else {
                        recorder_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                        recorder_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                        SharedClass.setTint(mContext, img, R.drawable.record, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color,false);
                    }
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                    // If the file check fails, the card is shown as having no recording.
                    recorder_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    SharedClass.setTint(mContext, img, R.drawable.record, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color,false);
                }
                btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                CircleView c = btn.findViewById(R.id.circle);
                c.setSquare(false);
                c.clearArc();
                btn = speaker_row.findViewById(R.id.mid_btn);
                btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                c = btn.findViewById(R.id.circle);
                c.setSquare(false);
                c.clearArc();

                btn = speaker_row.findViewById(R.id.right_btn);
                btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                c = btn.findViewById(R.id.circle);
                c.setSquare(false);
                c.clearArc();

                btn = recorder_row.findViewById(R.id.mid_btn);
                btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                c = btn.findViewById(R.id.circle);
                c.setSquare(false);
                c.clearArc();
                btn = recorder_row.findViewById(R.id.left_btn);
                btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                c = btn.findViewById(R.id.circle);
                c.setSquare(false);
                c.clearArc();
                c = btn.findViewById(R.id.circle2);
                c.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    /**
     * In favourite mode the first item is kept and everything after it is removed. Otherwise the
     * whole list is emptied.
     */
    public void clearList(){
        if(terms!=null && !fav){
            terms.clear();
        }else if(terms!=null){
            //keep the first item in the list
            while(terms.size()>1){
                terms.remove(1);
            }
        }
    }
    /**
     * Releases every term on a background thread. Afterwards terms and mContext are null, so the
     * adapter must not be used again.
     */
    public void clearTerm(){
        if(terms!=null){
            new Thread(new Runnable() {
                public void run() {
                    while(terms.size()>0){
                        Term tm = terms.remove(0);
                        // Null entries are skipped rather than released.
                        if(tm==null)continue;
                        SharedClass.appendLog("clearTerm "+tm.getId());
                        tm.release(mContext);
                        tm.setChildView(null);
                        tm.setView(null);
                    }
                    terms.clear();
                    terms=null;
                    mContext=null;
                }
            }).start();
        }
    }
    /**
     * Drops references to the fragment and the ad container and cancels every animation, so
     * nothing animates views after the adapter is discarded.
     */
    public void clearAll(){
        f=null;
        adView=null;
        stopAllPanelAnimation();
        if(show_animation!=null){
            // Cancel is called only when the animator is running or started. Errors, including a
            // missing method, are ignored so that teardown always continues.
            try{if(((ObjectAnimator)show_animation).isRunning() || ((ObjectAnimator)show_animation).isStarted()){
                ((ObjectAnimator)show_animation).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation2!=null){
            try{if(((ObjectAnimator)show_animation2).isRunning() || ((ObjectAnimator)show_animation2).isStarted()){
                ((ObjectAnimator)show_animation2).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation3!=null){
            try{if(((ObjectAnimator)show_animation3).isRunning() || ((ObjectAnimator)show_animation3).isStarted()){
                ((ObjectAnimator)show_animation3).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation!=null){
            try{if(((ObjectAnimator)hide_animation).isRunning() || ((ObjectAnimator)hide_animation).isStarted()){
                ((ObjectAnimator)hide_animation).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation2!=null){
            try{if(((ObjectAnimator)hide_animation2).isRunning() || ((ObjectAnimator)hide_animation2).isStarted()){
                ((ObjectAnimator)hide_animation2).cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation3!=null){
            try{if(((ObjectAnimator)hide_animation3).isRunning() || ((ObjectAnimator)hide_animation3).isStarted()){
                ((ObjectAnimator)hide_animation3).cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        scenarioList=null;
        show_animation = null;
        hide_animation = null;
        show_animation2 = null;
        hide_animation2 = null;
        panel_view_show_animation = null;
        panel_view_hide_animation = null;
        panel_show_animation = null;
        panel_show_animation2 = null;
        panel_hide_animation = null;
        panel_hide_animation2 = null;
    }
    /**
     * Replaces the first card with the suggested term. This assumes the list already has an entry
     * at position 0.
     */
    public void updateSuggest(Term tm){
        if(terms!=null){
            tm.setPosition(0);
            terms.set(0,tm);
        }
    }
    private ArrayList<Term> terms;
    private Activity mContext;
    private Object show_animation;
    private Object hide_animation;
    private Object show_animation2;
    private Object hide_animation3;
    private Object show_animation3;
    /**
     * Expands the card's top area from its collapsed height to the expanded ratio while fading the
     * details area in, and fades the ad out when ads are shown and ready. Any running show or hide
     * animation is cancelled first so two animations never drive the same layout at once.
     */
    public void showCard(final View animate_v){

        if (show_animation!=null) {
            try{if(((ObjectAnimator)show_animation).isRunning() || ((ObjectAnimator)show_animation).isStarted()){
                ((ObjectAnimator)show_animation).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
            // Nulling this forces a fresh animator below, so the start and end heights are
            // recomputed from the current card_h, bottom_h2 and ad state on every call instead of
            // reusing old values.
            show_animation=null;
        }
        if(show_animation2!=null){
            try{if(((ObjectAnimator)show_animation2).isRunning() || ((ObjectAnimator)show_animation2).isStarted()){
                ((ObjectAnimator)show_animation2).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation3!=null){
            try{if(((ObjectAnimator)show_animation3).isRunning() || ((ObjectAnimator)show_animation3).isStarted()){
                ((ObjectAnimator)show_animation3).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation!=null){
            try{if(((ObjectAnimator)hide_animation).isRunning() || ((ObjectAnimator)hide_animation).isStarted()){
                ((ObjectAnimator)hide_animation).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation2!=null){
            try{if(((ObjectAnimator)hide_animation2).isRunning() || ((ObjectAnimator)hide_animation2).isStarted()){
                ((ObjectAnimator)hide_animation2).cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation3!=null){
            try{if(((ObjectAnimator)hide_animation3).isRunning() || ((ObjectAnimator)hide_animation3).isStarted()){
                ((ObjectAnimator)hide_animation3).cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }

        

        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
        if(show_animation==null){
            int start_h=0;   
            // Collapsed height is card_h * ratio_top / (ratio_top + ratio_bottom). With card_h =
            // 900 and ratios 2 and 1, this is 600.
            start_h=(int)(card_h*ratio_top/(ratio_top+ratio_bottom));
            // With a ready ad, the collapsed top area is whatever the ad strip of height bottom_h2
            // leaves, so the animation starts from there.
            if(showAds && ads_ready) start_h=card_h-bottom_h2;
            // The end value is card_h * 4 / (4 + 6); with card_h = 900 that is 360. The "height2"
            // property is read back by name in the update listener below.
            show_animation = ObjectAnimator.ofInt(TermCardAdapter.this,"height2",new int[]{
            start_h,

            (int)(card_h*ratio_top_expand/(ratio_top_expand+ratio_bottom_expand))
            
            });
        }
        // While everything is played in sequence, the animations run 1.3 times longer: 500 ms
        // becomes 650 ms.
        if(f.playing_all){
            ((ObjectAnimator) show_animation).setDuration((int)(animate_time*1.3f));
        }else{
            ((ObjectAnimator) show_animation).setDuration(animate_time);
        }

        ((ObjectAnimator)show_animation).removeAllListeners();
        ((ObjectAnimator)show_animation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                
                if(animate_v==null)return;
                
                try{
                    LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
                    // Weight is cleared so the LinearLayout uses this fixed height rather than
                    // sharing space by weight.
                    layoutParams.height = (int) animation.getAnimatedValue("height2");
                    layoutParams.weight=0f;
                    animate_v.findViewById(R.id.top_area).setLayoutParams(layoutParams);
                    
                    RelativeLayout.LayoutParams p =(RelativeLayout.LayoutParams)animate_v.findViewById(R.id.panel).getLayoutParams();
                    // top_h is panel_h plus the collapsed top height, so the panel grows by
                    // exactly as much as the top area shrinks. With panel_h = 100 and card_h =
                    // 900, the panel goes from 700 - 600 = 100 to 700 - 360 = 340.
                    int top_h=panel_h+(int)(card_h*ratio_top/(ratio_top+ratio_bottom));

                    p.height = top_h-(int) animation.getAnimatedValue("height2");
                    
                    animate_v.findViewById(R.id.panel).setLayoutParams(p);
                }catch(Exception e){}
            }
        });

        ((ObjectAnimator)show_animation).start();

        


        // The ad fade only runs when ads are both enabled and loaded. Otherwise there is no ad
        // view to hide.
        if(showAds && ads_ready){
            if(show_animation3==null){
                show_animation3 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{1,0});
            }
            
            if(f.playing_all){
                ((ObjectAnimator)show_animation3).setDuration((int)(animate_time*1.3f));
            }else{
                ((ObjectAnimator)show_animation3).setDuration(animate_time);
            }
            ((ObjectAnimator)show_animation3).setTarget(animate_v.findViewById(R.id.adView));
            ((ObjectAnimator)show_animation3).removeAllListeners();
            ((ObjectAnimator)show_animation3).addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animation) {
                    // Hiding the ad only after the fade ends lets it fade out visibly before it
                    // stops taking space.
                    animate_v.findViewById(R.id.adView).setVisibility(View.GONE);
                }
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationStart(Animator animation) {}
            });
            ((ObjectAnimator)show_animation3).start();
        }


        if(show_animation2==null){
            show_animation2 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{0,1});
        }
        
        if(f.playing_all){
            ((ObjectAnimator)show_animation2).setDuration((int)(animate_time*1.3f));
        }else{
            ((ObjectAnimator)show_animation2).setDuration(animate_time);
        }
        ((ObjectAnimator)show_animation2).setTarget(animate_v.findViewById(R.id.details_area));

        ((ObjectAnimator)show_animation2).removeAllListeners();
        ((ObjectAnimator)show_animation2).addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // The details area is made visible as the fade starts, because at alpha 0 it would
                // otherwise still be GONE and not laid out.
                animate_v.findViewById(R.id.details_area).setVisibility(View.VISIBLE);
            }
            public void onAnimationCancel(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationEnd(Animator animation) {}
        });
        ((ObjectAnimator)show_animation2).start();
       
    }
    /**
     * Reverses showCard: shrinks the top area back to its collapsed height, fades the details out
     * and the ad back in. The view's tag must hold the card's integer position.
     */
    public void hideCard(final View animate_v){
        // The term is looked up now, while the tag still matches, and is later handed to addAdView
        // when the fade ends.
        Term open_target = getItem((int)(animate_v.getTag()));
        
        if(show_animation!=null){
            try{if(((ObjectAnimator)show_animation).isRunning() || ((ObjectAnimator)show_animation).isStarted()){
                ((ObjectAnimator)show_animation).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation2!=null){
            try{if(((ObjectAnimator)show_animation2).isRunning() || ((ObjectAnimator)show_animation2).isStarted()){
                ((ObjectAnimator)show_animation2).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation3!=null){
            try{if(((ObjectAnimator)show_animation3).isRunning() || ((ObjectAnimator)show_animation3).isStarted()){
                ((ObjectAnimator)show_animation3).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation!=null){
            try{if(((ObjectAnimator)hide_animation).isRunning() || ((ObjectAnimator)hide_animation).isStarted()){
                ((ObjectAnimator)hide_animation).cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
            // Nulling this makes the new animator start from the current layout height, so a hide
            // that interrupts a running show continues from the point reached rather than jumping.
            hide_animation=null;
        }
        if(hide_animation2!=null){
            try{if(((ObjectAnimator)hide_animation2).isRunning() || ((ObjectAnimator)hide_animation2).isStarted()){
                ((ObjectAnimator)hide_animation2).cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation3!=null){
            try{if(((ObjectAnimator)hide_animation3).isRunning() || ((ObjectAnimator)hide_animation3).isStarted()){
                ((ObjectAnimator)hide_animation3).cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }

        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
        if(hide_animation==null){

            int start_h=0;
            start_h=(int)(card_h*ratio_top/(ratio_top+ratio_bottom));
            if(showAds && ads_ready){
                start_h=card_h-bottom_h2;
            }
            // The start value is the live layoutParams.height, which is the expanded height or a
            // partial height if showCard was cut short.
            hide_animation = ObjectAnimator.ofInt(TermCardAdapter.this,"height2",new int[]{
            layoutParams.height,
            start_h
            });
            ((ObjectAnimator)hide_animation).setDuration(animate_time);
        }

        ((ObjectAnimator)hide_animation).removeAllListeners();
        ((ObjectAnimator)hide_animation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                
                if(animate_v==null)return;
                
                LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue("height2");
                layoutParams.weight=0f;
                animate_v.findViewById(R.id.top_area).setLayoutParams(layoutParams);

                int start_h=(int)(card_h*ratio_top/(ratio_top+ratio_bottom));
                if(showAds && ads_ready){
                    start_h=card_h-bottom_h2;
                }
                RelativeLayout.LayoutParams p =(RelativeLayout.LayoutParams)animate_v.findViewById(R.id.panel).getLayoutParams();
                // This uses the same formula as in showCard. When the animated height reaches the
                // collapsed value, the panel returns to panel_h.
                p.height = panel_h+(int)(card_h*ratio_top/(ratio_top+ratio_bottom))-(int) animation.getAnimatedValue("height2");
                animate_v.findViewById(R.id.panel).setLayoutParams(p);

            }
        });
        ((ObjectAnimator)hide_animation).start();


        if(showAds && ads_ready){

            if(hide_animation3==null){
                hide_animation3 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{0,1});
                ((ObjectAnimator)hide_animation3).setDuration(animate_time);
            }
            ((ObjectAnimator)hide_animation3).setTarget(animate_v.findViewById(R.id.adView));

            ((ObjectAnimator)hide_animation3).removeAllListeners();
            ((ObjectAnimator)hide_animation3).addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    // The ad is made visible before its fade-in starts, reversing the GONE set at
                    // the end of showCard.
                    animate_v.findViewById(R.id.adView).setVisibility(View.VISIBLE);
                }
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationEnd(Animator animation) {}
            });
            ((ObjectAnimator)hide_animation3).start();
        }
        if(hide_animation2==null){
            hide_animation2 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{1,0});
            ((ObjectAnimator)hide_animation2).setDuration(animate_time);
        }

        ((ObjectAnimator)hide_animation2).setTarget(animate_v.findViewById(R.id.details_area));


        ((ObjectAnimator)hide_animation2).removeAllListeners();
        ((ObjectAnimator)hide_animation2).addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                // The details area is removed from the layout only after it has fully faded.
                animate_v.findViewById(R.id.details_area).setVisibility(View.GONE);

                //add ad
                if(showAds && !ads_ready && adView!=null){
                    addAdView(adView, open_target);
                }
            }
            public void onAnimationCancel(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationStart(Animator animation) {}
        });
        ((ObjectAnimator)hide_animation2).start();
      
      
    }
    private Object panel_view_show_animation;
    private Object panel_view_hide_animation;

}
