package com.drabetia.english;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;

public class TermCardAdapter extends PagerAdapter {

    //data
    private boolean unlock;
    private boolean fav = false;

    //app data
    private Activity mContext;
    private LearnerFragment f;

    //anim
    private Object panel_view_show_animation;
    private Object panel_show_animation;
    private Object panel_show_animation2;
    private Object panel_view_hide_animation;
    private Object panel_hide_animation;
    private Object panel_hide_animation2;
    private Object show_animation, show_animation2, show_animation3;
    private Object hide_animation, hide_animation2, hide_animation3;

    //ads
    private boolean showAds;
    private boolean ads_ready=false;
    private ViewGroup adView;
    private int card_h=0;
    private int ads_h=0;
    private int bottom_h=0;
    private int panel_h=0;
    private float ratio_top=2;
    private float ratio_bottom=1;

    Handler ads_handler;

    /**
     * Resets a card the pager moves away from. Animations are cancelled first so none of them
     * keeps changing views that are reset below. Then recording is finished, playback is released
     * and the card is put back to its main row. Expects f to be set: f.recorder is read without a
     * null check, though that read sits inside a try.
     */
    public void leaveCard(final Term term){
        if(f!=null){
            f.record_start = 0;
            f.last_record_start = 0;
        }
        stopAllPanelAnimation();
        if(show_animation!=null) {
            try {
                // Each cast and cancel sits in its own try, so one failing animator does not stop
                // the others from being cancelled; failures are ignored.
                if (((ObjectAnimator) show_animation).isRunning() || ((ObjectAnimator) show_animation).isStarted())
                    ((ObjectAnimator) show_animation).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(show_animation2!=null) {
            try {
                if (((ObjectAnimator) show_animation2).isRunning() || ((ObjectAnimator) show_animation2).isStarted())
                    ((ObjectAnimator) show_animation2).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(show_animation3!=null) {
            try {
                if (((ObjectAnimator) show_animation3).isRunning() || ((ObjectAnimator) show_animation3).isStarted())
                    ((ObjectAnimator) show_animation3).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(hide_animation!=null) {
            try {
                if (((ObjectAnimator) hide_animation).isRunning() || ((ObjectAnimator) hide_animation).isStarted())
                    ((ObjectAnimator) hide_animation).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(hide_animation2!=null) {
            try {
                if (((ObjectAnimator) hide_animation2).isRunning() || ((ObjectAnimator) hide_animation2).isStarted())
                    ((ObjectAnimator) hide_animation2).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(hide_animation3!=null) {
            try {
                if (((ObjectAnimator) hide_animation3).isRunning() || ((ObjectAnimator) hide_animation3).isStarted())
                    ((ObjectAnimator) hide_animation3).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        // afterRecord runs only while a recorder exists, so the recording is closed out before the
        // card is reset.
        try {
            if (f.recorder != null) {
                afterRecord(term);
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        try {
            if (f.record_player != null) {
                f.record_player.release();
                f.record_player = null;
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        // Both the normal and the slow player are paused before releasePlayers is called.
        if(term.getMP(false)!=null) {
            if(term.getMP(false).isPlaying())term.getMP(false).pause();
            SharedClass.appendLog("close");
        }
        if(term.getMP(true)!=null) {
            if(term.getMP(true).isPlaying()) term.getMP(true).pause();
            SharedClass.appendLog("close slow");
        }
        term.releasePlayers(mContext);
        // Ad state is cleared, so resetCard below takes the branch that hides and empties the ad
        // container.
        adView =null;
        showAds=false;
        if(term.getView()!=null) {
            SharedClass.appendLog("leaveCard 2");
            resetAllButtons(term,mContext);
            View main_row=term.getView().findViewById(R.id.main_row);
            View speaker_row=term.getView().findViewById(R.id.speaker_row);
            View recorder_row=term.getView().findViewById(R.id.recorder_row);
            main_row.setVisibility(View.VISIBLE);
            speaker_row.setVisibility(View.INVISIBLE);
            recorder_row.setVisibility(View.INVISIBLE);

            resetCard(term);
        }
    }
    private void resetCard(Term term){
        if(term.getView()==null){
            return;
        }
        // Saved sizes are restored only once both card_h and panel_h are known; while either is
        // still 0, only the visibility of the panel, details and ad is reset.
        if(card_h>0&&panel_h>0){
            RelativeLayout.LayoutParams paramsP=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.panel).getLayoutParams();
            paramsP.height = panel_h;
            term.getView().findViewById(R.id.panel).setLayoutParams(paramsP);
            RelativeLayout.LayoutParams paramsCA=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.card_holder).getLayoutParams();
            paramsCA.height = card_h;
            term.getView().findViewById(R.id.card_holder).setLayoutParams(paramsCA);
            LinearLayout.LayoutParams paramsTop=(LinearLayout.LayoutParams)term.getView().findViewById(R.id.top_area).getLayoutParams();
            // The top area gets the ratio_top share of the card height; with ratio_top 2 and
            // ratio_bottom 1, a card_h of 900 gives a top area of 600. weight is set to 0 so this
            // fixed height is not overridden by the layout weight.
            paramsTop.height=(int)((float)card_h*ratio_top/(ratio_top+ratio_bottom));
            paramsTop.weight=0;
            term.getView().findViewById(R.id.top_area).setLayoutParams(paramsTop);
            LinearLayout.LayoutParams paramsBottom=(LinearLayout.LayoutParams)term.getView().findViewById(R.id.bottom_area).getLayoutParams();
            paramsBottom.height= bottom_h;
            term.getView().findViewById(R.id.bottom_area).setLayoutParams(paramsBottom);
        }
        term.getView().findViewById(R.id.panel).setVisibility(View.VISIBLE);
        term.getView().findViewById(R.id.details_area).setVisibility(View.GONE);

        // When the ad is not to be kept, its height goes back to WRAP_CONTENT and its children are
        // removed, so a fixed ad height does not carry over to the next card.
        if (showAds && adView != null && ads_ready) {
            term.getView().findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams paramsAdR=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.adView).getLayoutParams();
            paramsAdR.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            term.getView().findViewById(R.id.adView).setLayoutParams(paramsAdR);

            term.getView().findViewById(R.id.adView).setVisibility(View.GONE);
            ((ViewGroup) term.getView().findViewById(R.id.adView)).removeAllViews();
        }
    }
    /**
     * Cancels only the panel animators that exist and are started or running; fields still null
     * are skipped.
     */
    private void stopAllPanelAnimation(){
        if(panel_view_show_animation!=null) {
            try {
                if (((ObjectAnimator) panel_view_show_animation).isRunning() || ((ObjectAnimator) panel_view_show_animation).isStarted())
                    ((ObjectAnimator) panel_view_show_animation).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_show_animation!=null) {
            try {
                if (((ObjectAnimator) panel_show_animation).isRunning() || ((ObjectAnimator) panel_show_animation).isStarted())
                    ((ObjectAnimator) panel_show_animation).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_show_animation2!=null) {
            try {
                if (((ObjectAnimator) panel_show_animation2).isRunning() || ((ObjectAnimator) panel_show_animation2).isStarted())
                    ((ObjectAnimator) panel_show_animation2).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_view_hide_animation!=null) {
            try {
                if (((ObjectAnimator) panel_view_hide_animation).isRunning() || ((ObjectAnimator) panel_view_hide_animation).isStarted())
                    ((ObjectAnimator) panel_view_hide_animation).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_hide_animation!=null) {
            try {
                if (((ObjectAnimator) panel_hide_animation).isRunning() || ((ObjectAnimator) panel_hide_animation).isStarted())
                    ((ObjectAnimator) panel_hide_animation).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_hide_animation2!=null) {
            try {
                if (((ObjectAnimator) panel_hide_animation2).isRunning() || ((ObjectAnimator) panel_hide_animation2).isStarted())
                    ((ObjectAnimator) panel_hide_animation2).cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
    }

    /**
     * Stops whatever is active on the opened term: recording, the recording playback, and both
     * players. Each step is in its own try so one failure does not skip the rest; the normal
     * player pause is not wrapped.
     */
    private void pauseAll(){
        if(f==null){
            return;
        }
        if(f.opened_term==null){
            return;
        }
        try {
            if(f.isRecording){
                afterRecord(f.opened_term);
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        try {
            if(f.record_player != null&&f.record_player.isPlaying()) {
                f.record_player.pause();
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        try {
            if(f.opened_term.getMP(true) != null&&f.opened_term.getMP(true).isPlaying()) {
                f.opened_term.getMP(true).pause();
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        if(f.opened_term.getMP(false) != null&&f.opened_term.getMP(false).isPlaying()) {
            f.opened_term.getMP(false).pause();
        }
        resetAllButtons(f.opened_term,mContext);
    }

    public void handleSoundClick(Term term){
        if(f==null){
            return;
        }
        SharedClass.sendTrackerEvent(mContext,"Tapping action", "Read Current Selected Phrase",term.getId());
        if(term.getView()!=null) {
            View speaker_row=term.getView().findViewById(R.id.speaker_row);
            CircleView normal_circle = (CircleView) speaker_row.findViewById(R.id.right_btn).findViewById(R.id.circle);
            ImageView normal_icon = (ImageView) speaker_row.findViewById(R.id.right_btn).findViewById(R.id.icon);
            normal_icon.setVisibility(View.INVISIBLE);
            normal_circle.setSquare(true);
            // With a visible card, the circle is switched to its square state and the handler gets
            // progress, in place of the hidden icon; without a view, the sound plays with no
            // progress display.
            term.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(f, term), normal_circle,f.progressHandler);

        }else{
            term.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(f, term));
        }
    }
    public void updateStatus(final Term term){
        if(f==null){
            return;
        }
        if(term.getView()!=null) {
            View main_row=term.getView().findViewById(R.id.main_row);
            View speaker_row=term.getView().findViewById(R.id.speaker_row);
            View recorder_row=term.getView().findViewById(R.id.recorder_row);
            View left_btn = main_row.findViewById(R.id.left_btn);
            ImageView record_icon = (ImageView) left_btn.findViewById(R.id.icon);
            try{
                // fall back to the old recording location when the current one has no file
                File recorder_file=new File(term.getRecordFilePath());
                if (!recorder_file.exists()) {
                    recorder_file=new File(term.getRecordFilePathOld());
                }
                if (recorder_file.exists()) {
                    recorder_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
                    recorder_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);

                    SharedClass.setTint(mContext,record_icon, R.drawable.record, R.color.recorder_color
                            , R.color.recorder_color, R.color.recorder_color, false);

                }else{
                    recorder_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    recorder_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                    SharedClass.setTint(mContext,record_icon, R.drawable.record, R.color.basic_img_color
                            , R.color.basic_img_color, R.color.basic_img_color, false);
                }
            }catch (Exception e){
                SharedClass.appendLog(e);
                recorder_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                SharedClass.setTint(mContext,record_icon, R.drawable.record, R.color.basic_img_color
                        , R.color.basic_img_color, R.color.basic_img_color, false);
            }
            left_btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);

            // In suggest mode the favourite button and its spacer are always hidden. Otherwise
            // they are changed only when the adapter or the term is unlocked.
            if(f.isSuggest()){
                main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
            }else{
                if(!unlock&&!term.isUnlock()) {

                }else{
                    ImageView fav_icon = (ImageView) main_row.findViewById(R.id.mid_btn).findViewById(R.id.icon);
                    // When fav is set, the favourite button and spacer are hidden even for
                    // unlocked terms.
                    if (fav) {
                        main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                        main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    } else {
                        if (SharedClass.helper.isFavourite(term.getId(), f.learn_lang)) {
                            SharedClass.setTint(mContext,fav_icon, R.drawable.favorite_added, R.color.orange_color
                                    , R.color.orange_color, R.color.orange_color, false);

                        } else {
                            SharedClass.setTint(mContext,fav_icon, R.drawable.favorite, R.color.basic_img_color
                                    , R.color.basic_img_color, R.color.basic_img_color, false);
                        }
                    }
                }
            }
            // With pro set, the ad container is always hidden, whatever the ad state.
            if(SharedClass.pro){
                term.getView().findViewById(R.id.adView).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Clears the ad state and sets ads_h back to 0, so a height measured earlier is not reused.
     * The container's height goes back to WRAP_CONTENT after its drawables are unbound.
     */
    public void hideAdView(Term term){
        adView=null;
        showAds = false;
        ads_h=0;
        if (term.getView() != null) {
            term.getView().findViewById(R.id.adView).setVisibility(View.GONE);
            SharedClass.unbindDrawables((ViewGroup)term.getView().findViewById(R.id.adView));

            RelativeLayout.LayoutParams paramsAd=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.adView).getLayoutParams();
            paramsAd.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            term.getView().findViewById(R.id.adView).setLayoutParams(paramsAd);
        }
    }
    public void initHandler(){

        // moves the loaded ad view from the temporary holder into the card's ad container
        ads_handler= new Handler() {
            // Messages are ignored once the activity reference is cleared, when no view is posted
            // in obj, or after adView has been cleared by leaveCard or hideAdView.
            @Override
            public void handleMessage(Message b) {
                if(mContext==null){
                    return;
                }
                if(b.obj==null){
                    return;
                }
                if(adView==null){
                    return;
                }

                try {
                    SharedClass.appendLog("!adView2 h="+adView.getHeight());
                    SharedClass.appendLog("!!call_to_action h="+adView.findViewById(R.id.call_to_action).getHeight());
                    // The height is read here, before adView is moved, and reused as the fixed
                    // height of adView in the wrapper; a view not yet laid out reports 0, which
                    // would give the ad a zero-height slot.
                    ads_h=adView.getHeight();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)adView.findViewById(R.id.body).getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    adView.findViewById(R.id.body).setLayoutParams(layoutParams);

                    // Only runs when the posted view still has both the temporary holder and the
                    // ad container; otherwise the ad is left where it is, but ads_h is still
                    // updated and showAds may still run.
                    if(((View)b.obj).findViewById(R.id.adView_temp)!=null&&((View)b.obj).findViewById(R.id.adView)!=null) {
                        ((ViewGroup) ((View) b.obj).findViewById(R.id.adView_temp)).removeAllViews();
                        // A view can have only one parent, so adView must be detached from its
                        // current parent before addView below; removeAllViews also empties that
                        // old parent.
                        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeAllViews();

                        LinearLayout l = new LinearLayout(mContext);
                        l.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout l3 = new LinearLayout(mContext);
                        l3.setOrientation(LinearLayout.VERTICAL);

                        int[] gradient_color2 = new int[2];
                        gradient_color2[0] = ContextCompat.getColor(mContext, R.color.background_color4);
                        gradient_color2[1] = ContextCompat.getColor(mContext, R.color.setting_border_color);
                        GradientDrawable gradient_drawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient_color2);
                        gradient_drawable2.setCornerRadius(0);
                        l3.setBackground(gradient_drawable2);
                        // A thin gradient strip above the ad, as tall as
                        // content_margin_half_small, split off from the card content above it.
                        l.addView(l3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.content_margin_half_small)));
                        LinearLayout.LayoutParams paramsAdView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ads_h);
                        l.addView(adView, paramsAdView);
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        // The wrapper hugs the bottom of the ad container and is centered
                        // horizontally, so its height comes from the strip plus ads_h.
                        layoutParams2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        ((ViewGroup) ((View) b.obj).findViewById(R.id.adView)).addView(l, layoutParams2);
                    }
                    SharedClass.appendLog("Compare " + ads_h + " " + bottom_h);
                    // The ad is shown only while the details area is not visible, so a loaded ad
                    // does not cover opened details.
                    if (((View) b.obj).findViewById(R.id.details_area).getVisibility() != View.VISIBLE) {
                        showAds((View) b.obj);
                    }

                }catch (Exception e){}
                super.handleMessage(b);
            }
        };
    }

}
