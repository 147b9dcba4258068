package com.drabetia.english;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdView;

public class TermCardAdapter extends PagerAdapter {


    private Activity mContext;

    private Object hide_animation;
    private Object hide_animation2;
    private Object hide_animation3;
    private Object show_animation;
    private Object show_animation2;
    private Object show_animation3;

    private boolean showAds;

    private int animate_time = 500;
    private LearnerFragment f;
    private boolean fav;

    private ViewGroup adView;

    public void addAdView(ViewGroup adView, Term term) {
        if (SharedClass.iap_type==1) {
            if (f.isSearch()) {
                SharedClass.sendTrackerEvent(mContext, "New model", "Search page", "Show native");
            } else if (!fav) {
                SharedClass.sendTrackerEvent(mContext, "New model", "Scenario page", "Show native");
            }
        } else {
            if (f.isSearch()) {
                SharedClass.sendTrackerEvent(mContext, "Current model", "Search page", "Show native");
            } else if (!fav) {
                SharedClass.sendTrackerEvent(mContext, "Current model", "Scenario page", "Show native");
            }
        }

        // A view can have only one parent, so the previous ad is detached before a new one is kept
        // or attached.
        if (this.adView!=null&&this.adView.getParent()!=null) {
            ((ViewGroup)this.adView.getParent()).removeView(this.adView);
        }
        this.adView = adView;

        // These flags are reset for the new ad. ads_ready turns true again only in showAds or when
        // the banner is dropped.
        showAds = true;
        ads_ready = false;
        ads_h = 0;

        if (term.getView()==null) {
            return;
        }
        View v = term.getView();

        // No ad is placed while the details area of the card is open.
        if (v.findViewById(R.id.details_area).getVisibility()==View.VISIBLE) {
            return;
        }

        if (adView instanceof AdView) {
            float scale = mContext.getResources().getDisplayMetrics().density;
            // The banner needs half the main row, one content margin and 100dp. For example, with
            // density 2, a 300px main row and a 16px margin, that is 150 + 16 + 200 = 366px.
            int h = (int)( (v.findViewById(R.id.main_row).getHeight()/2.f + mContext.getResources().getDimension(R.dimen.content_margin)+(scale) * 100));
            // If the banner needs more room than the space reserved below the card, it is dropped.
            // ads_ready is still set so callers do not keep waiting for it.
            if (h>bottom_h2) {
                this.adView = null;
                ads_ready = true;
                return;
            }

            bottom_h2 = h;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM|Gravity.CENTER;
            ((ViewGroup) v.findViewById(R.id.adView)).addView((AdView)adView, params);
            ((AdView)adView).setVisibility(View.VISIBLE);

            showAds(v);
        } else {
            // A native ad reserves half the card height. For example, card_h 1000 gives bottom_h2
            // 500.
            bottom_h2 = (int)(card_h/2.f);
            if (v.findViewById(R.id.adView_temp)!=null) {
                ((ViewGroup) v.findViewById(R.id.adView_temp)).removeAllViews();
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)this.adView.findViewById(R.id.body).getLayoutParams();
                params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.adView.findViewById(R.id.body).setLayoutParams(params1);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) v.findViewById(R.id.adView_temp)).addView((View)this.adView, params);

                // When the ad has no body content, the header gets a small top padding instead.
                if (this.adView.findViewById(R.id.content).getVisibility()==View.GONE) {
                    this.adView.findViewById(R.id.header_wrapper).setPadding(this.adView.findViewById(R.id.header_wrapper).getPaddingLeft(), (int)(mContext.getResources().getDimension(R.dimen.content_margin_half_small)),this.adView.findViewById(R.id.header_wrapper).getPaddingRight(), this.adView.findViewById(R.id.header_wrapper).getPaddingBottom());
                }
                // The ad slot stays invisible here. The fade in showAds makes it visible again.
                term.getView().findViewById(R.id.adView).setVisibility(View.INVISIBLE);



                // The ad's child views only have real sizes after layout, so the resizing below
                // waits for the next global layout pass.
                v.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // The listener removes itself first so it runs only once. The
                                // catch falls back to the older method name on platforms that lack
                                // removeOnGlobalLayoutListener.
                                try {
                                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } catch (NoSuchMethodError | Exception e) {
                                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }


                                // A later addAdView call may have replaced or cleared adView
                                // before this layout pass, so nothing is resized in that case.
                                if (TermCardAdapter.this.adView==null) {
                                    return;
                                }

                                if (v==null) {
                                    return;
                                }


                                try {
                                    // The call-to-action block is stretched to the content's
                                    // height so the two sit level. It is never shrunk.
                                    if (TermCardAdapter.this.adView.findViewById(R.id.call_to_action_wrapper).getHeight() < TermCardAdapter.this.adView.findViewById(R.id.content_wrapper).getHeight()) {
                                        LinearLayout.LayoutParams call_params = (LinearLayout.LayoutParams) TermCardAdapter.this.adView.findViewById(R.id.call_to_action_wrapper).getLayoutParams();
                                        call_params.height = TermCardAdapter.this.adView.findViewById(R.id.content_wrapper).getHeight();
                                        TermCardAdapter.this.adView.findViewById(R.id.call_to_action_wrapper).setLayoutParams(call_params);
                                    }

                                    if (TermCardAdapter.this.adView.findViewById(R.id.img_area).getVisibility() == View.VISIBLE) {
                                        if (TermCardAdapter.this.adView.findViewById(R.id.img).getVisibility() == View.VISIBLE) {
                                            FrameLayout.LayoutParams params_img = (FrameLayout.LayoutParams) TermCardAdapter.this.adView.findViewById(R.id.img).getLayoutParams();

                                            Bitmap bitmap = ((BitmapDrawable) (((ImageView) TermCardAdapter.this.adView.findViewById(R.id.img)).getDrawable())).getBitmap();

                                            SharedClass.appendLog("HHHHH " + bitmap.getHeight());
                                            SharedClass.appendLog("HHHHH " + (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight()));

                                            // The image is scaled to the ad's width while keeping
                                            // its aspect ratio. For example, a 600x300 bitmap in a
                                            // 1080px wide ad gives 1080 / 600 * 300 = 540px.
                                            params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());

                                            // crop the image so it fits below the main row
                                            if (params_img.height > (bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));

                                                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                                                        0,
                                                        0,
                                                        bitmap.getWidth(),
                                                        (int) Math.min((bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half)), bitmap.getHeight()
                                                        )
                                                );

                                                // The cropped bitmap replaces the original only when
                                                // the source is taller than the cap.
                                                if (bitmap.getHeight() > (bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                    ((ImageView) TermCardAdapter.this.adView.findViewById(R.id.img)).setImageBitmap(croppedBitmap);
                                                }
                                            }

                                            TermCardAdapter.this.adView.findViewById(R.id.img).setLayoutParams(params_img);
                                            // ads_h records the uncapped scaled height, not the
                                            // capped layout height.
                                            ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());
                                        } else {
                                            for (int m = 0; m < ((ViewGroup) TermCardAdapter.this.adView.findViewById(R.id.img_area)).getChildCount(); m++) {
                                                View child = ((ViewGroup) TermCardAdapter.this.adView.findViewById(R.id.img_area)).getChildAt(m);
                                                if (child.getId() == R.id.img) {
                                                    continue;
                                                }

                                                if (child instanceof MediaView) {
                                                    FrameLayout.LayoutParams params_img = (FrameLayout.LayoutParams) child.getLayoutParams();

                                                    SharedClass.appendLog("HHHHH " + child.getHeight());

                                                    // Without a bitmap to measure, a 1.72
                                                    // width-to-height ratio is assumed. For example, a
                                                    // 1080px wide ad gives 627px, capped the same way as
                                                    // images.
                                                    params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72);

                                                    if (params_img.height > (bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                        params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));
                                                    }

                                                    child.setLayoutParams(params_img);
                                                    child.setVisibility(View.VISIBLE);
                                                    ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72f);
                                                    break;
                                                } else if (child instanceof com.google.android.gms.ads.nativead.MediaView) {
                                                    FrameLayout.LayoutParams params_img = (FrameLayout.LayoutParams) child.getLayoutParams();

                                                    // This media view may hold an ImageView child whose
                                                    // bitmap gives the real aspect ratio. Otherwise the
                                                    // fixed ratio is used.
                                                    if (((com.google.android.gms.ads.nativead.MediaView) child).getChildCount() > 0) {
                                                        View child_child = ((com.google.android.gms.ads.nativead.MediaView) child).getChildAt(0);

                                                        if (child_child instanceof ImageView) {
                                                            Bitmap bitmap = ((BitmapDrawable) (((ImageView) child_child).getDrawable())).getBitmap();

                                                            SharedClass.appendLog("HHHHH " + bitmap.getHeight());
                                                            SharedClass.appendLog("HHHHH " + (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight()));

                                                            params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());

                                                            if (params_img.height > (bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                                params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));

                                                                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                                                                        0,
                                                                        0,
                                                                        bitmap.getWidth(),
                                                                        (int) Math.min((bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half)), bitmap.getHeight()
                                                                        )
                                                                );
                                                                ((ImageView) child_child).setAdjustViewBounds(true);
                                                                ((ImageView) child_child).setScaleType(ImageView.ScaleType.FIT_XY);

                                                                if (bitmap.getHeight() > (bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                                    ((ImageView) child_child).setImageBitmap(croppedBitmap);
                                                                }
                                                            }
                                                            child.setLayoutParams(params_img);
                                                            ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());
                                                        } else {
                                                            SharedClass.appendLog("HHHHH " + child.getHeight());

                                                            params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72);

                                                            if (params_img.height > (bottom_h2 - (v).findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                                params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));
                                                            }

                                                            child.setLayoutParams(params_img);
                                                            ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72f);
                                                        }
                                                    }
                                                    child.setVisibility(View.VISIBLE);
                                                    break;
                                                }


                                            }
                                        }

                                        // The background container is sized to the measured header
                                        // height, and is only shown once it has that size.
                                        RelativeLayout.LayoutParams bg_params = (RelativeLayout.LayoutParams) TermCardAdapter.this.adView.findViewById(R.id.bg_controller_container).getLayoutParams();
                                        bg_params.height = TermCardAdapter.this.adView.findViewById(R.id.header_wrapper).getHeight();
                                        TermCardAdapter.this.adView.findViewById(R.id.bg_controller_container).setLayoutParams(bg_params);
                                        TermCardAdapter.this.adView.findViewById(R.id.bg_controller_container).setVisibility(View.VISIBLE);
                                    }

                                    // Once layout is done, the card view is posted to ads_handler,
                                    // which takes it from msg.obj.
                                    Message msg = new Message();
                                    msg.obj = v;
                                    ads_handler.sendMessage(msg);
                                } catch (Exception e) {
                                    SharedClass.appendLog(e);
                                }
                            }
                        });
            }
        }
    }

    Handler ads_handler;
    private boolean ads_ready = false;
    private int card_h = 0;
    private int ads_h = 0;
    private int bottom_h2 = 0;
    private int panel_h = 0;
    private float ratio_top = 2.f;
    private float ratio_bottom = 1.f;

    /**
     * This method shrinks the top area of the card to make room for the ad and fades the ad slot
     * in. Any running show or hide animation is cancelled first so two animations never drive the
     * same layout at once.
     */
    public void showAds(View v) {

        if (show_animation != null) {
            try {
                if (((ObjectAnimator) show_animation).isRunning() || ((ObjectAnimator) show_animation).isStarted()) {
                    ((ObjectAnimator) show_animation).cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (show_animation2 != null) {
            try {
                if (((ObjectAnimator) show_animation2).isRunning() || ((ObjectAnimator) show_animation2).isStarted()) {
                    ((ObjectAnimator) show_animation2).cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (show_animation3 != null) {
            try {
                if (((ObjectAnimator) show_animation3).isRunning() || ((ObjectAnimator) show_animation3).isStarted()) {
                    ((ObjectAnimator) show_animation3).cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (hide_animation != null) {
            try {
                if (((ObjectAnimator) hide_animation).isRunning() || ((ObjectAnimator) hide_animation).isStarted()) {
                    ((ObjectAnimator) hide_animation).cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
            // Only hide_animation is dropped. It is rebuilt below from the current top height,
            // while the other animators are reused.
            hide_animation = null;
        }
        if (hide_animation2 != null) {
            try {
                if (((ObjectAnimator) hide_animation2).isRunning() || ((ObjectAnimator) hide_animation2).isStarted()) {
                    ((ObjectAnimator) hide_animation2).cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (hide_animation3 != null) {
            try {
                if (((ObjectAnimator) hide_animation3).isRunning() || ((ObjectAnimator) hide_animation3).isStarted()) {
                    ((ObjectAnimator) hide_animation3).cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }

        SharedClass.appendLog("show ads "+ads_h+" "+v.findViewById(R.id.bottom_area).getHeight());

        LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
        if (hide_animation == null) {
            int ori_h = 0;
            ori_h = card_h;
            // t_h is the default top height, card_h * 2 / 3 with the ratios 2:1. For example,
            // card_h 1200 gives 800.
            int t_h = (int)((ori_h * ratio_top) / (ratio_top + ratio_bottom));

            // With an ad, the top height becomes card_h - bottom_h2. For example, 1200 - 600 =
            // 600.
            final int h = showAds?ori_h - bottom_h2:t_h;
            // The "height2" property goes to setHeight2, which does nothing, so all layout changes
            // happen in the update listener below.
            hide_animation = ObjectAnimator.ofInt(TermCardAdapter.this, "height2", params_2.height, h);
            ((ObjectAnimator) hide_animation).setDuration(animate_time);
        }

        ((ObjectAnimator) hide_animation).removeAllListeners();

        ((ObjectAnimator) hide_animation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (v==null) {
                    return;
                }

                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
                    params.height = (int) animation.getAnimatedValue("height2");
                    // The weight is zeroed so the explicit height takes effect inside the
                    // LinearLayout.
                    params.weight = 0.f;
                    v.findViewById(R.id.top_area).setLayoutParams(params);

                    int ori_h = 0;
                    ori_h = card_h;
                    float t_h = (ori_h * ratio_top) / (ratio_top + ratio_bottom);
                    float b_h = showAds ? ori_h - bottom_h2 : (ori_h * (ratio_bottom / (ratio_top + ratio_bottom)));

                    RelativeLayout.LayoutParams params_panel = (RelativeLayout.LayoutParams) v.findViewById(R.id.panel).getLayoutParams();

                    // the panel grows by as much as the top area shrinks below its default height
                    params_panel.height = panel_h + (int)((ori_h * ratio_top) / (ratio_top + ratio_bottom))-(int) animation.getAnimatedValue("height2");
                    v.findViewById(R.id.panel).setLayoutParams(params_panel);

                } catch (Exception e) {

                }
            }
        });
        ((ObjectAnimator) hide_animation).start();

        if (showAds) {

            if (hide_animation3 == null) {
                // This animator's target is replaced with the current ad slot each time before it
                // starts, fading it from alpha 0 to 1.
                hide_animation3 = ObjectAnimator.ofFloat(TermCardAdapter.this, "alpha", 0, 1);
                ((ObjectAnimator) hide_animation3).setDuration(animate_time);
            }
            ((ObjectAnimator) hide_animation3).setTarget(v.findViewById(R.id.adView));
            ((ObjectAnimator) hide_animation3).removeAllListeners();
            ((ObjectAnimator) hide_animation3).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The slot was left INVISIBLE in addAdView, so it is shown when the fade
                    // begins.
                    v.findViewById(R.id.adView).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ((ObjectAnimator) hide_animation3).start();
        }

        // ads_ready is set as soon as the animations start, not when they end.
        ads_ready = true;
    }

    /**
     * This is the setter for the "height2" animation property. It must exist for the
     * ObjectAnimator, and the resizing is done by the update listener instead.
     */
    private void setHeight2(int t_h) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their own view, so instantiateItem must return the page view
        // itself.
        return (object == view);
    }

    /**
     * This listener is called when playback of a term ends. It resets the speaker button and,
     * during play-all, asks for the next term.
     */
    class NormalCompleteListener implements MediaPlayer.OnCompletionListener {
        Term term;
        LearnerFragment lf;

        public NormalCompleteListener(LearnerFragment lf, Term term) {
            this.term = term;
            this.lf = lf;
        }

        @Override
        public void onCompletion(final MediaPlayer mp) {
            SharedClass.appendLog("onCompletion  ");
            // The play icon is restored and the progress arc is cleared, but only if the term's
            // view is still attached to a page.
            if (term.getView()!=null) {
                View s = term.getView().findViewById(R.id.speaker_row);
                if (s!=null) {
                    View rb = s.findViewById(R.id.right_btn);
                    ((ImageView) rb.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
                    ((CircleView) rb.findViewById(R.id.circle)).setSquare(false);
                    ((CircleView) rb.findViewById(R.id.circle)).clearArc();
                }
            }
            if (lf==null) {
                return;
            }
            if (lf.playing_all) {
                if (term != null) {
                    int nextPos = term.getPosition();
                    // A position at or past the end, or a negative one, ends play-all and gives
                    // audio focus back.
                    if (nextPos>=getCount2()) {
                        f.releaseAudioFocus();
                        return;
                    }
                    if (nextPos<0) {
                        f.releaseAudioFocus();
                        return;
                    }
                    SharedClass.appendLog("Complete "+nextPos);
                    if (lf.playAllHandler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // The handler receives the position after the finished one under the key
                        // "next_pos".
                        b.putInt("next_pos", nextPos + 1);
                        SharedClass.appendLog("Complete "+nextPos+" Next "+(nextPos + 1));
                        msg.setData(b);
                        lf.playAllHandler.sendMessage(msg);
                    }
                }
            } else {
                // When play-all is off, each completed clip gives up audio focus.
                if (lf!=null) {
                    lf.releaseAudioFocus();
                }
            }
        }
    }
}
