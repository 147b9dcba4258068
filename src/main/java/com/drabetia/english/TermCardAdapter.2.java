package com.drabetia.english;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Pager adapter that builds one flashcard page per term. The pager has one extra page at each end
 * so it can wrap around: with 5 terms, positions 1..5 show terms 0..4, position 0 shows term 4
 * again and position 6 shows term 0 again. Measured card sizes and the four panel animators are
 * shared by every page this adapter builds.
 */
public class TermCardAdapter extends PagerAdapter {

    private Activity mContext;
    private ArrayList<Term> terms;
    private LayoutInflater inflater;

    /**
     * Gate used by every action button. When both this flag and the term's own isOpen() are false,
     * the tap opens the in-app dialog for the term's scenario instead of doing the action.
     */
    private boolean open;

    private LearnerFragment f;

    /**
     * Base slide duration in milliseconds for the panel animations. During play-all the speaker
     * panel slides use 1.3 times this, so 500 becomes 650.
     */
    private int animate_time=500;

    /**
     * All zero until the first page has been laid out. The global layout listener in
     * instantiateItem fills them in once, and every later page reuses them instead of measuring
     * again.
     */
    private int card_h=0, card_w=0, bottom_h=0, bottom_h2=0, panel_h=0;
    /**
     * Vertical split of the card between the top area and the bottom area. With 2:1 and card_h =
     * 600, the top gets 400 px and the bottom gets 200 px.
     */
    private float ratio_top=2, ratio_bottom=1;

    /**
     * Held as Object and cast to ObjectAnimator at each use. Each is created lazily on first use
     * and then reused for every page: setTarget re-points it at the row of the tapped card, and
     * removeAllListeners drops the callbacks left from the previous card. The start and end values
     * are fixed when the animator is created, from card_w as it was at that moment.
     */
    private Object panel_show_animation, panel_hide_animation, panel_show_animation2, panel_hide_animation2;

    /**
     * Builds the page for pager position `position`. Returns null when the fragment or the term
     * list is not set yet. The term index used for binding comes from the wrap-around mapping
     * described on the class.
     */
    @Override
    public Object instantiateItem(final ViewGroup group, final int position) {
        if(f==null) return null;
        if(terms==null) return null;
        final View v=inflater.inflate(R.layout.flashcards, null);

        // In suggest mode, the room for the floating button (fab_size + content_margin) plus the
        // existing top padding is split evenly between top and bottom. For example, 20 top padding
        // + 56 + 16 gives 92, so 46 goes above and 46 below. Otherwise the whole button height is
        // added as bottom padding only.
        if(f.isSuggest()) {
            int newHeight=v.getPaddingTop()+ (int)(mContext.getResources().getDimension(R.dimen.fab_size)+mContext.getResources().getDimension(R.dimen.content_margin));
            v.setPadding(v.getPaddingLeft(), newHeight/2, v.getPaddingRight(), newHeight/2);
        }else{
            int newHeight=(int)(mContext.getResources().getDimension(R.dimen.fab_size)+mContext.getResources().getDimension(R.dimen.content_margin));
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), newHeight);
        }

        // Any touch on the page stops play-all. Returning false lets the touch carry on to the
        // child views, so clicks still work.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(f==null) return false;
                f.playing_all=false;
                f.updatePlayAllItem();
                return false;
            }
        });

        // Maps the pager position to a term index. Positions 1..size give position-1. Position 0
        // is the wrap page showing the last term, and any position past size is the wrap page
        // showing the first term.
        int ind=position-1;
        if(position==0){
            ind=terms.size()-1;
        }else if(position>terms.size()){
            ind=0;
        }
        SharedClass.appendLog(position+" instantiateItem "+ind);

        // Only real positions get a tag, plus position 0 when there is a single term. The two wrap
        // copies are left untagged, so the card_holder click handler returns early on them.
        if(position>=1&&position<=terms.size()){
            v.setTag(ind);
            v.findViewById(R.id.card_holder).setTag(ind);
        }else if(position==0&&terms.size()==1){
            v.setTag(ind);
            v.findViewById(R.id.card_holder).setTag(ind);
        }

        v.findViewById(R.id.card_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(f==null) return;
                // An untagged card is one of the wrap-around copies, and those do not react to
                // taps.
                if(v.getTag()==null) return;
                f.clicked_term=true;
                f.hideCardSelector();
                f.playing_all=false;
                f.updatePlayAllItem();
                f.hideKeyboard();
                final int int_tag=(Integer) v.getTag();
                final Term open_target=getItem(int_tag);
                // Locked term: show the in-app dialog and mark finish_click instead of opening the
                // card. Otherwise the tap toggles the details area.
                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                    f.finish_click = true;
                }else {
                    if (v.findViewById(R.id.details_area).getVisibility() == View.VISIBLE) {
                        hideCard(v);
                    } else {
                        showCard(v);
                    }
                }
            }
        });

        // The term keeps a reference to this page view. Handlers and completion callbacks below
        // reach the rows through open_target.getView() rather than through the captured locals.
        final Term add_term=terms.get(ind);
        // The term's media players are prepared here at the current global sound speed.
        add_term.initMP(mContext,SharedClass.sound_speed);
        add_term.setView(v);
        add_term.setExpand(true);

        ImageView overflow_icon=(ImageView)v.findViewById(R.id.btn_overflow).findViewById(R.id.icon);
        SharedClass.setTint(mContext, overflow_icon, androidx.appcompat.R.drawable.abc_ic_menu_overflow_material, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);

        // The overflow button carries the term index so the popup acts on the term shown on this
        // page.
        v.findViewById(R.id.btn_overflow).setTag(ind);
        v.findViewById(R.id.btn_overflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    if(f==null) return;
                    f.hideCardSelector();
                    f.stopPlayAll();
                    f.hideKeyboard();
                    final int int_tag=(Integer) v.getTag();
                    final Term open_target=getItem(int_tag);

                    PopupMenu popup=new PopupMenu(mContext, v);
                    popup.getMenuInflater().inflate(R.menu.word_popup, popup.getMenu());

                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(final PopupMenu p) {

                        }
                    });

                    // The delete entry is made visible only when a recording exists at either the
                    // current path or the old path. A failure while checking is logged, and the
                    // menu still opens.
                    try{
                        if(new File(open_target.getRecordFilePath()).exists()) {
                            popup.getMenu().findItem(R.id.del_option).setVisible(true);
                        }
                        if(new File(open_target.getRecordFilePathOld()).exists()) {
                            popup.getMenu().findItem(R.id.del_option).setVisible(true);
                        }
                    }catch (Exception e){
                        SharedClass.appendLog(e);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(final MenuItem item) {

                            int item_id=item.getItemId();
                            if (item_id == R.id.copy_option) {
                                try {
                                    if (mContext != null && !mContext.isFinishing()) {
                                        // Opens the activity's context menu anchored on this
                                        // button. The button is registered only for the length of
                                        // the call, so long presses do not open it later.
                                        mContext.registerForContextMenu(v);
                                        mContext.openContextMenu(v);
                                        mContext.unregisterForContextMenu(v);
                                    }
                                }catch(Exception e){
                                    SharedClass.appendLog(e);
                                }
                                SharedClass.sendTrackerEvent(mContext, "Button action", "Copy phrases", open_target.getId());
                                return true;
                            } else if (item_id == R.id.del_option) {
                                try {
                                    // The confirmed delete removes both the current and the old
                                    // recording files, resets the buttons, and returns the card to
                                    // the main row with the other two rows gone.
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                File file = new File(open_target.getRecordFilePath());
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                File file2 = new File(open_target.getRecordFilePathOld());
                                                if (file2.exists()) {
                                                    file2.delete();
                                                }
                                                resetAllButtons(open_target, mContext);
                                                if(open_target.getView()!=null) {
                                                    View main_row = open_target.getView().findViewById(R.id.main_row);
                                                    View speaker_row = open_target.getView().findViewById(R.id.speaker_row);
                                                    View recorder_row = open_target.getView().findViewById(R.id.recorder_row);

                                                    main_row.setVisibility(View.VISIBLE);
                                                    speaker_row.setVisibility(View.GONE);
                                                    recorder_row.setVisibility(View.GONE);
                                                }
                                            }catch(Exception e){
                                                SharedClass.appendLog(e);
                                            }
                                            SharedClass.sendTrackerEvent(mContext, "Button action", "Tap delete","Delete recorded sound");
                                            dialog.cancel();
                                        }
                                    };

                                    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            SharedClass.sendTrackerEvent(mContext, "Button action", "Tap delete", "Cancel delete action");
                                            dialog.cancel();
                                        }
                                    };

                                    AlertDialog.Builder zero_builder = new AlertDialog.Builder(mContext);
                                    zero_builder.setMessage(mContext.getString(R.string.del_recording_confirm));
                                    zero_builder.setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener);
                                    zero_builder.setNegativeButton(mContext.getResources().getString(R.string.no), dialogClickListener2);
                                    zero_builder.create().show();
                                }catch(Exception e){}

                                // This event is sent when the confirmation dialog is shown, before
                                // the user chooses yes or no.
                                SharedClass.sendTrackerEvent(mContext, "Button action", "Delete recorded phrases", open_target.getId());
                                return true;
                            } else if (item_id == R.id.share_option) {
                                // The share text fills %1, %2 and %3 in the phrase_share string.
                                // The term and the translation have each literal backslash-n
                                // sequence (two characters) replaced with " / ", so multi-line
                                // entries share as a single line.
                                SharedClass.shareItem(mContext, mContext.getString(R.string.shareword_title), mContext.getString(R.string.phrase_share).replace("%1",mContext.getString(R.string.shareword_word1)).replace("%2",open_target.getTerm().replace("\\n"," / ")).replace("%3",open_target.getTranslate().replace("\\n"," / ")));
                                SharedClass.sendTrackerEvent(mContext, "Button action", "Share phrases", open_target.getId());
                                return true;
                            }

                            // Any other menu item is still reported as handled.
                            return true;
                        }
                    });

                    popup.show();
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });

        ImageView vip_icon=(ImageView)v.findViewById(R.id.pro_flag).findViewById(R.id.icon);
        RelativeLayout.LayoutParams vip_icon_lp=(RelativeLayout.LayoutParams)vip_icon.getLayoutParams();
        vip_icon_lp.width=(int)mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
        vip_icon_lp.height=(int)mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
        vip_icon.setLayoutParams(vip_icon_lp);

        int pro_id;
        // Large screens use the pro2 artwork. The decoded bitmap is sampled to the icon size, and
        // if decoding returns null the plain resource is used instead.
        if(SharedClass.isLargeScreen(mContext)){
            pro_id=R.drawable.pro2;
        }else{
            pro_id=R.drawable.pro;
        }
        Bitmap bitmap=SharedClass.decodeSampledBitmapFromResource(mContext.getResources(), pro_id, mContext.getResources().getDimension(R.dimen.native_ads_icon_size), mContext.getResources().getDimension(R.dimen.native_ads_icon_size));
        if(bitmap!=null){
            vip_icon.setImageBitmap(bitmap);
        }else{
            vip_icon.setImageResource(pro_id);
        }
        v.findViewById(R.id.pro_flag).setBackgroundResource(R.color.transparency);

        final View main_row=v.findViewById(R.id.main_row);
        final View speaker_row=v.findViewById(R.id.speaker_row);
        final View recorder_row=v.findViewById(R.id.recorder_row);

        View left_btn=main_row.findViewById(R.id.left_btn);
        ImageView left_icon=(ImageView)left_btn.findViewById(R.id.icon);

        left_btn.setTag(ind);
        // Main-row left button: slides the recorder row in from the left while the main row slides
        // out to the right, then opens the details if they are closed.
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                // Stops any slide that is still running and pauses playback before a new
                // transition starts, so two transitions never share the same animator at once.
                stopAllPanelAnimation();
                pauseAll();

                if(f==null) return;
                f.clicked_term=true;
                f.hideCardSelector();
                f.hideKeyboard();
                f.playing_all=false;
                f.updatePlayAllItem();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                    f.finish_click = true;
                }else {
                    if (open_target.getView() != null) {
                        final View animate_v = open_target.getView();
                        if (panel_show_animation == null) {
                            // Created with `this` (the click listener) as its first target.
                            // setTarget below replaces it with the real row before start.
                            panel_show_animation = ObjectAnimator.ofFloat(this, "translationX", card_w * -1.0f, 0f);
                            ((ObjectAnimator) panel_show_animation).setDuration(animate_time);
                        }
                        ((ObjectAnimator) panel_show_animation).setTarget(animate_v.findViewById(R.id.recorder_row));
                        ((ObjectAnimator) panel_show_animation).removeAllListeners();
                        ((ObjectAnimator) panel_show_animation).addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            // A cancelled slide puts the card back to a known state: main row
                            // visible, the other two rows hidden.
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if(animate_v!=null){
                                    try {
                                        View main_row = animate_v.findViewById(R.id.main_row);
                                        View speaker_row = animate_v.findViewById(R.id.speaker_row);
                                        View recorder_row = animate_v.findViewById(R.id.recorder_row);

                                        main_row.setVisibility(View.VISIBLE);
                                        speaker_row.setVisibility(View.INVISIBLE);
                                        recorder_row.setVisibility(View.INVISIBLE);
                                    }catch (Exception e){}
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            // The incoming row must be visible before it starts sliding, because
                            // it rests hidden between transitions.
                            @Override
                            public void onAnimationStart(Animator animation) {
                                animate_v.findViewById(R.id.recorder_row).setVisibility(View.VISIBLE);
                            }
                        });
                        ((ObjectAnimator) panel_show_animation).start();

                        if (panel_hide_animation == null) {
                            panel_hide_animation = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * 1.0f);
                            ((ObjectAnimator) panel_hide_animation).setDuration(animate_time);
                        }
                        ((ObjectAnimator) panel_hide_animation).setTarget(animate_v.findViewById(R.id.main_row));
                        ((ObjectAnimator) panel_hide_animation).removeAllListeners();
                        ((ObjectAnimator) panel_hide_animation).addListener(new Animator.AnimatorListener() {
                            // The outgoing row ends hidden, and its translation is set back to 0,
                            // so it slides in from its normal position next time.
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animate_v.findViewById(R.id.main_row).setVisibility(View.INVISIBLE);
                                animate_v.findViewById(R.id.main_row).setTranslationX(0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }
                        });
                        ((ObjectAnimator) panel_hide_animation).start();

                        if (open_target.getView().findViewById(R.id.details_area).getVisibility() != View.VISIBLE) {
                            showCard(open_target.getView());
                        }
                    }
                }
            }
        });

        // Each action button has its circle grown to cover the icon plus the icon's margins, minus
        // the circle's own margins. For example, a 48 px icon with 8 px margins on each side and a
        // circle with 4 px margins gives 48 + 16 - 8 = 56 px. The same rule is repeated for every
        // button below.
        final CircleView left_circle=(CircleView)left_btn.findViewById(R.id.circle);
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)left_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams)left_circle.getLayoutParams();
        int width=lp.width+lp.rightMargin+lp.leftMargin-lp2.rightMargin-lp2.leftMargin;
        int height=lp.height+lp.topMargin+lp.bottomMargin-lp2.topMargin-lp2.bottomMargin;
        lp2.width=width;
        lp2.height=height;
        left_circle.setLayoutParams(lp2);
        left_circle.setSquare(false);
        left_circle.setFill(true);
        left_circle.init(width, height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        left_circle.setVisibility(View.VISIBLE);


        final View mid_btn=main_row.findViewById(R.id.mid_btn);
        main_row.findViewById(R.id.mid_btn).setTag(ind);
        CircleView mid_circle=(CircleView)mid_btn.findViewById(R.id.circle);
        RelativeLayout.LayoutParams mid_lp=(RelativeLayout.LayoutParams)mid_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams mid_lp2=(RelativeLayout.LayoutParams)mid_circle.getLayoutParams();
        int mid_width=mid_lp.width+mid_lp.rightMargin+mid_lp.leftMargin-mid_lp2.rightMargin-mid_lp2.leftMargin;
        int mid_height=mid_lp.height+mid_lp.topMargin+mid_lp.bottomMargin-mid_lp2.topMargin-mid_lp2.bottomMargin;
        mid_lp2.width=mid_width;
        mid_lp2.height=mid_height;
        mid_circle.setLayoutParams(mid_lp2);
        mid_circle.setFill(true);
        mid_circle.setSquare(false);
        mid_circle.init(mid_width, mid_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        mid_circle.setVisibility(View.VISIBLE);


        View right_btn=main_row.findViewById(R.id.right_btn);
        right_btn.setTag(ind);

        // Touching this button stops play-all. Returning false lets the click handler still run.
        right_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(f==null) return false;
                f.playing_all=false;
                f.updatePlayAllItem();
                return false;
            }
        });

        // Main-row right button: slides the speaker row in from the right while the main row
        // slides out to the left. If the speaker row is already showing, it only replays the
        // sound, and only when auto play or play-all is on.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                stopAllPanelAnimation();
                pauseAll();

                // This button does not clear playing_all, unlike the left button. Play-all runs
                // through this path and uses it to pick the longer slide duration.
                if(f==null) return;
                f.clicked_term=true;
                f.hideCardSelector();
                f.hideKeyboard();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                    f.finish_click = true;
                }else {
                    SharedClass.appendLog("main_panel.findViewById(R.id.right_btn) tag " + int_tag);
                    if (open_target.getView() != null) {
                        SharedClass.appendLog("main_panel.findViewById(R.id.right_btn) tag has V " + int_tag);
                        final View animate_v = open_target.getView();
                        // Speaker row already visible: no slide is needed. The sound for
                        // f.opened_term is replayed directly, and only under auto play or
                        // play-all.
                        if (animate_v.findViewById(R.id.speaker_row).getVisibility() == View.VISIBLE) {
                            if(f==null) return;
                            if(f.opened_term==null) return;
                            if (SharedClass.auto_play||f.playing_all) {
                                handleSoundClick(f.opened_term);
                            }
                        } else {

                            if (panel_show_animation2 == null) {
                                panel_show_animation2 = ObjectAnimator.ofFloat(this, "translationX", card_w * 1.0f, 0f);
                            }
                            // The duration is set on every tap rather than only at creation,
                            // because it depends on whether play-all is running at that moment.
                            if(f.playing_all) {
                                ((ObjectAnimator) panel_show_animation2).setDuration((int) ((float) animate_time *1.3f));
                            }else {
                                ((ObjectAnimator) panel_show_animation2).setDuration(animate_time);
                            }
                            ((ObjectAnimator) panel_show_animation2).setTarget(animate_v.findViewById(R.id.speaker_row));
                            ((ObjectAnimator) panel_show_animation2).removeAllListeners();
                            ((ObjectAnimator) panel_show_animation2).addListener(new Animator.AnimatorListener() {
                                // Sound starts only once the speaker row has finished sliding in,
                                // and only under auto play or play-all. opened_term may be cleared
                                // while the slide runs, so it is checked here.
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if(f==null) return;
                                    if(f.opened_term==null) return;
                                    if (SharedClass.auto_play||f.playing_all) {
                                        handleSoundClick(f.opened_term);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    if(animate_v!=null){
                                        try {
                                            View main_row = animate_v.findViewById(R.id.main_row);
                                            View speaker_row = animate_v.findViewById(R.id.speaker_row);
                                            View recorder_row = animate_v.findViewById(R.id.recorder_row);

                                            main_row.setVisibility(View.VISIBLE);
                                            speaker_row.setVisibility(View.INVISIBLE);
                                            recorder_row.setVisibility(View.INVISIBLE);
                                        }catch(Exception e){}
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    animate_v.findViewById(R.id.speaker_row).setVisibility(View.VISIBLE);
                                }
                            });

                            ((ObjectAnimator) panel_show_animation2).start();

                            if (panel_hide_animation2 == null) {
                                panel_hide_animation2 = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * -1.0f);
                            }
                            if(f.playing_all) {
                                ((ObjectAnimator) panel_hide_animation2).setDuration((int) ((float) animate_time *1.3f));
                            }else{
                                ((ObjectAnimator) panel_hide_animation2).setDuration(animate_time);
                            }
                            ((ObjectAnimator) panel_hide_animation2).setTarget(animate_v.findViewById(R.id.main_row));
                            ((ObjectAnimator) panel_hide_animation2).removeAllListeners();
                            ((ObjectAnimator) panel_hide_animation2).addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animate_v.findViewById(R.id.main_row).setVisibility(View.INVISIBLE);
                                    animate_v.findViewById(R.id.main_row).setTranslationX(0f);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationStart(Animator animation) {

                                }
                            });
                            ((ObjectAnimator) panel_hide_animation2).start();
                        }

                        // Sliding to a panel also opens the card details when they are closed.
                        if (open_target.getView().findViewById(R.id.details_area).getVisibility() != View.VISIBLE) {
                            showCard(open_target.getView());
                        }
                    }
                }
            }
        });

        ImageView right_icon=(ImageView)right_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, right_icon, R.drawable.speaker, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);

        final CircleView right_circle=(CircleView)right_btn.findViewById(R.id.circle);
        RelativeLayout.LayoutParams right_lp=(RelativeLayout.LayoutParams)right_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams right_lp2=(RelativeLayout.LayoutParams)right_circle.getLayoutParams();
        int right_width=right_lp.width+right_lp.rightMargin+right_lp.leftMargin-right_lp2.rightMargin-right_lp2.leftMargin;
        int right_height=right_lp.height+right_lp.topMargin+right_lp.bottomMargin-right_lp2.topMargin-right_lp2.bottomMargin;
        right_lp2.width=right_width;
        right_lp2.height=right_height;
        right_circle.setLayoutParams(right_lp2);
        right_circle.setSquare(false);
        right_circle.setFill(true);
        right_circle.init(right_width, right_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        right_circle.setVisibility(View.VISIBLE);

        main_row.setVisibility(View.VISIBLE);


        View speaker_left_btn=speaker_row.findViewById(R.id.left_btn);
        speaker_left_btn.setTag(ind);
        // Speaker-row back button: the main row slides in from the left while the speaker row
        // slides out to the right.
        speaker_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                stopAllPanelAnimation();
                pauseAll();

                if(f==null) return;
                f.clicked_term=true;
                f.hideCardSelector();
                f.hideKeyboard();
                f.playing_all=false;
                f.updatePlayAllItem();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                    f.finish_click = true;
                }else {
                    if (open_target.getView() != null) {
                        final View animate_v = open_target.getView();

                        if (panel_show_animation == null) {
                            panel_show_animation = ObjectAnimator.ofFloat(this, "translationX", card_w * -1.0f, 0f);
                            ((ObjectAnimator) panel_show_animation).setDuration(animate_time);
                        }
                        ((ObjectAnimator) panel_show_animation).setTarget(animate_v.findViewById(R.id.main_row));
                        ((ObjectAnimator) panel_show_animation).removeAllListeners();
                        ((ObjectAnimator) panel_show_animation).addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if(animate_v!=null){
                                    try {
                                        View main_row = animate_v.findViewById(R.id.main_row);
                                        View speaker_row = animate_v.findViewById(R.id.speaker_row);
                                        View recorder_row = animate_v.findViewById(R.id.recorder_row);

                                        main_row.setVisibility(View.VISIBLE);
                                        speaker_row.setVisibility(View.INVISIBLE);
                                        recorder_row.setVisibility(View.INVISIBLE);
                                    }catch(Exception e){}
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                animate_v.findViewById(R.id.main_row).setVisibility(View.VISIBLE);
                            }
                        });
                        ((ObjectAnimator) panel_show_animation).start();

                        if (panel_hide_animation == null) {
                            panel_hide_animation = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * 1.0f);
                            ((ObjectAnimator) panel_hide_animation).setDuration(animate_time);
                        }
                        ((ObjectAnimator) panel_hide_animation).setTarget(animate_v.findViewById(R.id.speaker_row));
                        ((ObjectAnimator) panel_hide_animation).removeAllListeners();
                        ((ObjectAnimator) panel_hide_animation).addListener(new Animator.AnimatorListener() {
                            // Hide and reset are wrapped because the page may be gone by the time
                            // the slide ends.
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    animate_v.findViewById(R.id.speaker_row).setVisibility(View.INVISIBLE);
                                    animate_v.findViewById(R.id.speaker_row).setTranslationX(0f);
                                }catch(Exception e){}
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }
                        });
                        ((ObjectAnimator) panel_hide_animation).start();
                    }
                }
            }
        });

        ImageView speaker_left_icon=(ImageView)speaker_left_btn.findViewById(R.id.icon);
        final CircleView speaker_left_circle=(CircleView)speaker_left_btn.findViewById(R.id.circle);

        ImageView speaker_mid_back_icon=(ImageView)speaker_left_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, speaker_mid_back_icon, com.google.android.material.R.drawable.abc_ic_ab_back_material, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);

        RelativeLayout.LayoutParams speaker_left_lp=(RelativeLayout.LayoutParams)speaker_left_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams speaker_left_lp2=(RelativeLayout.LayoutParams)speaker_left_circle.getLayoutParams();
        int speaker_left_width=speaker_left_lp.width+speaker_left_lp.rightMargin+speaker_left_lp.leftMargin-speaker_left_lp2.rightMargin-speaker_left_lp2.leftMargin;
        int speaker_left_height=speaker_left_lp.height+speaker_left_lp.topMargin+speaker_left_lp.bottomMargin-speaker_left_lp2.topMargin-speaker_left_lp2.bottomMargin;
        speaker_left_lp2.width=speaker_left_width;
        speaker_left_lp2.height=speaker_left_height;
        speaker_left_circle.setLayoutParams(speaker_left_lp2);
        speaker_left_circle.setFill(true);
        speaker_left_circle.setSquare(false);
        speaker_left_circle.init(speaker_left_width, speaker_left_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        speaker_left_circle.setVisibility(View.VISIBLE);


        final View speaker_mid_btn=speaker_row.findViewById(R.id.mid_btn);
        speaker_mid_btn.setTag(ind);
        // Slow-play button: plays the term at sound_speed + slow_ratio. Tapping it again while the
        // slow sound is playing pauses it and restores the icon.
        speaker_mid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try{

                    if(f==null) return;
                    f.clicked_term=true;
                    f.hideCardSelector();
                    f.hideKeyboard();
                    f.stopPlayAll();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    // Finishes any recording in progress first, so the recorder and the players do
                    // not run together.
                    try{
                        if(f.isRecording) {
                            afterRecord(open_target);
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    resetAllButtons(open_target, mContext);

                    // Pauses the normal-speed player and the recording player, so only the slow
                    // sound is heard.
                    try {
                        if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                            open_target.getMP(false).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    try {
                        if (f.record_player != null && f.record_player.isPlaying()) {
                            f.record_player.pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    if(!open&&!open_target.isOpen()) {
                        SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                        f.finish_click = true;
                    }else {
                        // Toggle: when the slow player is already playing, pause it, show the icon
                        // again, clear the progress arc, and stop here.
                        try {
                            if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                                open_target.getMP(true).pause();
                                if (open_target.getView() != null) {
                                    View view = open_target.getView().findViewById(R.id.speaker_row).findViewById(R.id.mid_btn);
                                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                    icon.setVisibility(View.VISIBLE);

                                    CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                    circle.setSquare(false);
                                    circle.clearArc();
                                }
                                return;
                            }
                        }catch(Exception e){SharedClass.appendLog(e);}

                        // On completion the icon comes back, the progress arc is cleared, and
                        // audio focus is released.
                        MediaPlayer.OnCompletionListener temp_onCompletion=new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                SharedClass.appendLog("onCompletion slow ");
                                if (open_target.getView() != null) {
                                    View view = open_target.getView().findViewById(R.id.speaker_row).findViewById(R.id.mid_btn);
                                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                    icon.setVisibility(View.VISIBLE);

                                    CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                    circle.setSquare(false);
                                    circle.clearArc();
                                }
                                if(f!=null) {
                                    f.releaseAudioFocus();
                                }
                            }
                        };

                        // While playing, the icon is hidden and the circle shows square, with
                        // progress driven by progressHandler. Without a page view, playback runs
                        // with no progress display.
                        if(open_target.getView()!=null) {
                            View temp_view=open_target.getView().findViewById(R.id.speaker_row);

                            CircleView circle = (CircleView) temp_view.findViewById(R.id.mid_btn).findViewById(R.id.circle);

                            ImageView icon = (ImageView) temp_view.findViewById(R.id.mid_btn).findViewById(R.id.icon);
                            icon.setVisibility(View.INVISIBLE);

                            circle.setSquare(true);

                            open_target.playSlowSound(mContext, SharedClass.sound_speed + SharedClass.slow_ratio, temp_onCompletion, circle, f.progressHandler);
                        }else{
                            open_target.playSlowSound(mContext, SharedClass.sound_speed + SharedClass.slow_ratio, temp_onCompletion);
                        }
                    }
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });

        speaker_mid_btn.setVisibility(View.VISIBLE);

        View spacer=speaker_row.findViewById(R.id.spacer);
        spacer.setVisibility(View.VISIBLE);

        ImageView speaker_mid_icon=(ImageView)speaker_mid_btn.findViewById(R.id.icon);
        final CircleView speaker_mid_circle=(CircleView)speaker_mid_btn.findViewById(R.id.circle);

        ImageView speaker_mid_icon2=(ImageView)speaker_mid_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, speaker_mid_icon2, R.drawable.turtle, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);

        RelativeLayout.LayoutParams speaker_mid_lp=(RelativeLayout.LayoutParams)speaker_mid_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams speaker_mid_lp2=(RelativeLayout.LayoutParams)speaker_mid_circle.getLayoutParams();
        int speaker_mid_width=speaker_mid_lp.width+speaker_mid_lp.rightMargin+speaker_mid_lp.leftMargin-speaker_mid_lp2.rightMargin-speaker_mid_lp2.leftMargin;
        int speaker_mid_height=speaker_mid_lp.height+speaker_mid_lp.topMargin+speaker_mid_lp.bottomMargin-speaker_mid_lp2.topMargin-speaker_mid_lp2.bottomMargin;
        speaker_mid_lp2.width=speaker_mid_width;
        speaker_mid_lp2.height=speaker_mid_height;
        speaker_mid_circle.setLayoutParams(speaker_mid_lp2);
        speaker_mid_circle.setFill(true);
        speaker_mid_circle.init(speaker_mid_width, speaker_mid_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        speaker_mid_circle.setVisibility(View.VISIBLE);




        final View speaker_right_btn=speaker_row.findViewById(R.id.right_btn);
        speaker_right_btn.setTag(ind);
        // Speaker-row right button: plays the term at normal speed through handleSoundClick. It
        // pauses the slow and recording players first, and a tap while the normal sound is playing
        // pauses it instead.
        speaker_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try {
                    if(f==null) return;
                    f.clicked_term=true;
                    f.hideCardSelector();
                    f.hideKeyboard();
                    f.stopPlayAll();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    try{
                        if(f.isRecording) {
                            afterRecord(open_target);
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    resetAllButtons(open_target, mContext);

                    try {
                        if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                            open_target.getMP(true).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    try {
                        if (f.record_player != null && f.record_player.isPlaying()) {
                            f.record_player.pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    if(!open&&!open_target.isOpen()) {
                        SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                        f.finish_click = true;
                    }else {
                        // Toggle: the normal-speed player is already playing, so pause it and stop
                        // here.
                        try {
                            if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                                open_target.getMP(false).pause();
                                if (open_target.getView() != null) {
                                    View view = open_target.getView().findViewById(R.id.speaker_row).findViewById(R.id.mid_btn);
                                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                    icon.setVisibility(View.VISIBLE);

                                    CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                    circle.setSquare(false);
                                    circle.clearArc();
                                }
                                return;
                            }
                        }catch(Exception e){
                            SharedClass.appendLog(e);
                        }

                        handleSoundClick(open_target);
                    }
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });

        ImageView speaker_right_icon=(ImageView)speaker_right_btn.findViewById(R.id.icon);
        final CircleView speaker_right_circle=(CircleView)speaker_right_btn.findViewById(R.id.circle);

        ImageView speaker_right_icon2=(ImageView)speaker_right_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, speaker_right_icon2, R.drawable.speaker, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);

        RelativeLayout.LayoutParams speaker_right_lp=(RelativeLayout.LayoutParams)speaker_right_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams speaker_right_lp2=(RelativeLayout.LayoutParams)speaker_right_circle.getLayoutParams();
        int speaker_right_width=speaker_right_lp.width+speaker_right_lp.rightMargin+speaker_right_lp.leftMargin-speaker_right_lp2.rightMargin-speaker_right_lp2.leftMargin;
        int speaker_right_height=speaker_right_lp.height+speaker_right_lp.topMargin+speaker_right_lp.bottomMargin-speaker_right_lp2.topMargin-speaker_right_lp2.bottomMargin;
        speaker_right_lp2.width=speaker_right_width;
        speaker_right_lp2.height=speaker_right_height;
        speaker_right_circle.setLayoutParams(speaker_right_lp2);
        speaker_right_circle.setFill(true);
        speaker_right_circle.init(speaker_right_width, speaker_right_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        speaker_right_circle.setVisibility(View.VISIBLE);


        View recorder_right_btn=recorder_row.findViewById(R.id.right_btn);
        recorder_right_btn.setTag(ind);
        // Recorder-row back button: the main row slides in from the right while the recorder row
        // slides out to the left.
        recorder_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                stopAllPanelAnimation();
                pauseAll();

                if(f==null) return;
                f.clicked_term=true;
                f.hideCardSelector();
                f.hideKeyboard();
                f.playing_all=false;
                f.updatePlayAllItem();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                    f.finish_click = true;
                } else if (open_target.getView() != null) {
                    final View animate_v = open_target.getView();

                    if (panel_show_animation2 == null) {
                        panel_show_animation2 = ObjectAnimator.ofFloat(this, "translationX", card_w * 1.0f, 0f);
                        ((ObjectAnimator) panel_show_animation2).setDuration(animate_time);
                    }
                    ((ObjectAnimator) panel_show_animation2).setTarget(animate_v.findViewById(R.id.main_row));
                    ((ObjectAnimator) panel_show_animation2).removeAllListeners();
                    ((ObjectAnimator) panel_show_animation2).addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if(animate_v!=null){
                                try {
                                    View main_row = animate_v.findViewById(R.id.main_row);
                                    View speaker_row = animate_v.findViewById(R.id.speaker_row);
                                    View recorder_row = animate_v.findViewById(R.id.recorder_row);

                                    main_row.setVisibility(View.VISIBLE);
                                    speaker_row.setVisibility(View.INVISIBLE);
                                    recorder_row.setVisibility(View.INVISIBLE);
                                }catch(Exception e){}
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animate_v.findViewById(R.id.main_row).setVisibility(View.VISIBLE);
                        }
                    });
                    ((ObjectAnimator) panel_show_animation2).start();

                    if (panel_hide_animation2 == null) {
                        panel_hide_animation2 = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * -1.0f);
                        ((ObjectAnimator) panel_hide_animation2).setDuration(animate_time);
                    }
                    ((ObjectAnimator) panel_hide_animation2).setTarget(animate_v.findViewById(R.id.recorder_row));
                    ((ObjectAnimator) panel_hide_animation2).removeAllListeners();
                    ((ObjectAnimator) panel_hide_animation2).addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animate_v.findViewById(R.id.recorder_row).setVisibility(View.INVISIBLE);
                            animate_v.findViewById(R.id.recorder_row).setTranslationX(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                    });
                    ((ObjectAnimator) panel_hide_animation2).start();
                }
            }
        });

        ImageView recorder_right_icon=(ImageView)recorder_right_btn.findViewById(R.id.icon);
        final CircleView recorder_right_circle=(CircleView)recorder_right_btn.findViewById(R.id.circle);

        ImageView recorder_right_icon2=(ImageView)recorder_right_btn.findViewById(R.id.icon);
        // The back arrow is reused here and turned 180 degrees, so this back button points to the
        // right.
        Drawable drawable=AppCompatDrawableManager.get().getDrawable(mContext, com.google.android.material.R.drawable.abc_ic_ab_back_material);
        Bitmap back_bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(back_bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        SharedClass.setTint(mContext, recorder_right_icon2, drawable, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
        recorder_right_icon2.setRotation(180);

        RelativeLayout.LayoutParams recorder_right_lp=(RelativeLayout.LayoutParams)recorder_right_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams recorder_right_lp2=(RelativeLayout.LayoutParams)recorder_right_circle.getLayoutParams();
        int recorder_right_width=recorder_right_lp.width+recorder_right_lp.rightMargin+recorder_right_lp.leftMargin-recorder_right_lp2.rightMargin-recorder_right_lp2.leftMargin;
        int recorder_right_height=recorder_right_lp.height+recorder_right_lp.topMargin+recorder_right_lp.bottomMargin-recorder_right_lp2.topMargin-recorder_right_lp2.bottomMargin;
        recorder_right_lp2.width=recorder_right_width;
        recorder_right_lp2.height=recorder_right_height;
        recorder_right_circle.setLayoutParams(recorder_right_lp2);
        recorder_right_circle.setFill(true);
        recorder_right_circle.setSquare(false);
        recorder_right_circle.init(recorder_right_width, recorder_right_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.speak_color, R.color.background_color4, 270f, 0f);
        recorder_right_circle.setVisibility(View.VISIBLE);




        View recorder_mid_btn=recorder_row.findViewById(R.id.mid_btn);
        recorder_mid_btn.setTag(ind);
        // Recording playback button: plays the user's recording for this term. If no recording
        // file exists, it plays the normal sound and shows a snackbar instead.
        recorder_mid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try{

                    if(f==null) return;
                    f.clicked_term=true;
                    f.hideCardSelector();
                    f.hideKeyboard();
                    f.stopPlayAll();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    try{
                        if(f.isRecording) {
                            afterRecord(open_target);
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    resetAllButtons(open_target, mContext);

                    // Stops both term players so only the recording is heard.
                    try {
                        if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                            open_target.getMP(false).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    try {
                        if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                            open_target.getMP(true).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    if(!open&&!open_target.isOpen()) {
                        SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                        f.finish_click = true;
                    }else {
                        // Toggle: the recording is already playing, so pause it, restore the icon
                        // and stop here. The paused player is kept so the next tap can reach this
                        // check again.
                        try {
                            if (f.record_player != null && f.record_player.isPlaying()) {
                                f.record_player.pause();
                                if (open_target.getView() != null) {
                                    View view = open_target.getView().findViewById(R.id.recorder_row).findViewById(R.id.mid_btn);
                                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                    icon.setVisibility(View.VISIBLE);

                                    CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                    circle.setSquare(false);
                                    circle.clearArc();
                                }
                                return;
                            }
                        }catch(Exception e){
                            SharedClass.appendLog(e);
                        }

                        // The previous player is released and set to null before a new one is
                        // built, so each playback starts with a fresh MediaPlayer.
                        try {
                            if (f.record_player != null) {
                                f.record_player.release();
                                f.record_player = null;
                            }
                        }catch(Exception e){
                            SharedClass.appendLog(e);
                        }


                        File record_file = new File(open_target.getRecordFilePath());

                        // The current path is preferred. The old path is tried only when the
                        // current file is missing.
                        if (!record_file.exists()) {
                            // fall back to the recording at the old path
                            record_file = new File(open_target.getRecordFilePathOld());
                        }
                        if (record_file.exists()) {
                            // The new player is stored on the fragment, so other buttons and the
                            // recorder controls can pause or release it.
                            f.record_player = new MediaPlayer();

                            try {
                                SharedClass.appendLog("record " + open_target.getRecordFilePath());
                                FileInputStream fis = new FileInputStream(record_file);
                                f.record_player.setDataSource(fis.getFD());
                                f.record_player.prepare();
                                // After the recording finishes, the icon is restored, audio focus
                                // is released, and the recording is handed to startUpload for this
                                // term.
                                f.record_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        SharedClass.appendLog("onCompletion record_player ");
                                        if (open_target.getView() != null) {
                                            View view = open_target.getView().findViewById(R.id.recorder_row).findViewById(R.id.mid_btn);
                                            ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                            icon.setVisibility(View.VISIBLE);

                                            CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                            circle.setSquare(false);
                                            circle.clearArc();
                                        }
                                        if(f!=null) {
                                            f.releaseAudioFocus();
                                        }
                                        if(f!=null&&open_target!=null) {
                                            f.startUpload(open_target);
                                        }
                                    }
                                });

                                if (open_target.getView() != null) {
                                    View view = open_target.getView().findViewById(R.id.recorder_row).findViewById(R.id.mid_btn);
                                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                    icon.setVisibility(View.INVISIBLE);

                                    CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                    circle.setSquare(true);

                                    // The progress handler receives the circle as msg.obj and the
                                    // clip length in milliseconds under "duration", so it can draw
                                    // the arc over the whole playback.
                                    Message msg=new Message();
                                    msg.obj=circle;
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("duration", f.record_player.getDuration());
                                    msg.setData(bundle);
                                    if(f.progressHandler!=null) {
                                        f.progressHandler.sendMessage(msg);
                                    }
                                }

                                // start comes after prepare and after the progress message is
                                // posted. A failure while reading the file is only logged, and
                                // nothing plays.
                                f.record_player.start();
                            } catch (IOException e) {
                                SharedClass.appendLog(e);
                            }
                        } else {
                            // No recording at either path: the missing file is reported, the term
                            // plays at normal speed, and the user sees record_miss_msg.
                            SharedClass.sendTrackerEvent(mContext, "Error", "Missing recorded sound file", open_target.getId());
                            open_target.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(f,open_target));
                            f.outputToSnackbar(mContext.getString(R.string.record_miss_msg));
                        }
                    }
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });

        ImageView recorder_mid_icon=(ImageView)recorder_mid_btn.findViewById(R.id.icon);
        final CircleView recorder_mid_circle=(CircleView)recorder_mid_btn.findViewById(R.id.circle);

        ImageView recorder_mid_icon2=(ImageView)recorder_mid_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, recorder_mid_icon2, R.drawable.record_play2, R.color.player_color, R.color.player_color, R.color.player_color, false);

        RelativeLayout.LayoutParams recorder_mid_lp=(RelativeLayout.LayoutParams)recorder_mid_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams recorder_mid_lp2=(RelativeLayout.LayoutParams)recorder_mid_circle.getLayoutParams();
        int recorder_mid_width=recorder_mid_lp.width+recorder_mid_lp.rightMargin+recorder_mid_lp.leftMargin-recorder_mid_lp2.rightMargin-recorder_mid_lp2.leftMargin;
        int recorder_mid_height=recorder_mid_lp.height+recorder_mid_lp.topMargin+recorder_mid_lp.bottomMargin-recorder_mid_lp2.topMargin-recorder_mid_lp2.bottomMargin;
        recorder_mid_lp2.width=recorder_mid_width;
        recorder_mid_lp2.height=recorder_mid_height;
        recorder_mid_circle.setLayoutParams(recorder_mid_lp2);
        recorder_mid_circle.setFill(true);
        recorder_mid_circle.init(recorder_mid_width, recorder_mid_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.player_color, R.color.background_color4, 270f, 0f);
        recorder_mid_circle.setVisibility(View.VISIBLE);





        final View recorder_left_btn=recorder_row.findViewById(R.id.left_btn);
        recorder_left_btn.setTag(ind);
        // Record button. While recording, the tap stops the recording, plays the end cue and
        // immediately plays the result back. Otherwise it deletes the existing recordings and
        // starts a new one.
        recorder_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try{

                    if(f==null) return;
                    f.clicked_term=true;
                    f.stopPlayAll();
                    f.hideCardSelector();
                    f.hideKeyboard();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    try {
                        if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                            open_target.getMP(false).pause();
                        }
                        if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                            open_target.getMP(true).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }
                    if (!open&&!open_target.isOpen()) {
                        SharedClass.openInAppDialog(mContext, f.adsHandler, open_target.getScenario());
                        f.finish_click = true;
                    } else {
                        if (f.isRecording) {
                            afterRecord(open_target);
                            SharedClass.playSound(mContext, R.raw.record_end);

                            if (open_target.getView() != null) {
                                // Goes through the playback button's click handler, so the new
                                // recording plays with the same toggle and progress handling.
                                open_target.getView().findViewById(R.id.recorder_row).findViewById(R.id.mid_btn).performClick();
                            }
                        } else {

                            // Both the current and the old recording are deleted before a new
                            // recording starts. Each delete is tried separately, so one failure
                            // does not stop the other.
                            try {
                                File file = new File(open_target.getRecordFilePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }catch(Exception e){
                                SharedClass.appendLog(e);
                            }
                            try {
                                File file = new File(open_target.getRecordFilePathOld());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }catch(Exception e){
                                SharedClass.appendLog(e);
                            }

                            // The recorder and the recording player are released and set to null,
                            // so startRecorder begins from a clean state.
                            try{
                                if (f.recorder != null) {
                                    f.recorder.release();
                                    f.recorder = null;
                                }
                            }catch(Exception e){
                                SharedClass.appendLog(e);
                            }
                            try{
                                if (f.record_player != null) {
                                    f.record_player.release();
                                    f.record_player = null;
                                }
                            }catch(Exception e){
                                SharedClass.appendLog(e);
                            }

                            resetAllButtons(open_target, mContext);

                            // Records only when RECORD_AUDIO is already granted. Otherwise
                            // permission is requested with request code 500, and this tap does not
                            // start a recording.
                            if (ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_GRANTED) {

                                f.startRecorder();
                            } else {
                                mContext.requestPermissions(
                                        new String[]{Manifest.permission.RECORD_AUDIO}, 500);
                            }
                        }
                    }
                }catch(Exception e){
                    // NoSuchMethodError is caught on its own because it is an Error, not an
                    // Exception. Activity.requestPermissions is missing on older platform
                    // versions.
                    SharedClass.appendLog(e);
                }catch(NoSuchMethodError e){

                }
            }
        });

        ImageView recorder_left_icon=(ImageView)recorder_left_btn.findViewById(R.id.icon);
        final CircleView recorder_left_circle=(CircleView)recorder_left_btn.findViewById(R.id.circle);

        ImageView recorder_left_icon2=(ImageView)recorder_left_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, recorder_left_icon2, R.drawable.record, R.color.recorder_color, R.color.recorder_color, R.color.recorder_color, false);

        RelativeLayout.LayoutParams recorder_left_lp=(RelativeLayout.LayoutParams)recorder_left_btn.findViewById(R.id.icon).getLayoutParams();
        RelativeLayout.LayoutParams recorder_left_lp2=(RelativeLayout.LayoutParams)recorder_left_circle.getLayoutParams();
        int recorder_left_width=recorder_left_lp.width+recorder_left_lp.rightMargin+recorder_left_lp.leftMargin-recorder_left_lp2.rightMargin-recorder_left_lp2.leftMargin;
        int recorder_left_height=recorder_left_lp.height+recorder_left_lp.topMargin+recorder_left_lp.bottomMargin-recorder_left_lp2.topMargin-recorder_left_lp2.bottomMargin;
        recorder_left_lp2.width=recorder_left_width;
        recorder_left_lp2.height=recorder_left_height;
        recorder_left_circle.setLayoutParams(recorder_left_lp2);
        recorder_left_circle.setFill(true);
        recorder_left_circle.init(recorder_left_width, recorder_left_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.recorder_color, R.color.background_color4, 270f, 0f);
        recorder_left_circle.setVisibility(View.VISIBLE);

        // Second circle on the record button. It gets the same size as the first and uses
        // setFill2(false), but unlike the first it is not made visible here.
        final CircleView recorder_left_circle2=(CircleView)recorder_left_btn.findViewById(R.id.circle2);
        RelativeLayout.LayoutParams recorder_left_lp22=(RelativeLayout.LayoutParams)recorder_left_circle2.getLayoutParams();

        recorder_left_circle2.setFill(true);
        recorder_left_circle2.setFill2(false);
        recorder_left_circle2.setSquare(false);
        recorder_left_lp22.width=recorder_left_width;
        recorder_left_lp22.height=recorder_left_height;
        recorder_left_circle2.setLayoutParams(recorder_left_lp22);
        recorder_left_circle2.init(recorder_left_width, recorder_left_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.recorder_color, R.color.background_color4, 270f, 0f);




        ((View)v.findViewById(R.id.panel)).setVisibility(View.INVISIBLE);

        // Measures the card once, after the first layout pass. If any cached size is still zero,
        // this page waits for layout; once all are set, later pages take the else branch and apply
        // the cached values. The panel stays invisible until its height is known.
        if(card_h==0||panel_h==0||card_w==0||bottom_h==0||bottom_h2==0) {
            SharedClass.appendLog("start get dimension");
            v.findViewById(R.id.card_holder).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        // The listener removes itself first, so it runs at most once for this
                        // page. removeOnGlobalLayoutListener is missing on older platform
                        // versions, and there the older removeGlobalOnLayoutListener name is used.
                        v.findViewById(R.id.card_holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (NoSuchMethodError e) {
                        v.findViewById(R.id.card_holder).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                        v.findViewById(R.id.card_holder).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if(mContext==null) return;
                    // A zero height means the card has no size yet. Since the listener was already
                    // removed, the sizes are not taken from this page.
                    if(v.findViewById(R.id.card_area).getHeight()==0) return;

                    SharedClass.appendLog("! get dimension");

                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    card_h = v.findViewById(R.id.card_area).getHeight();
                    card_w = v.findViewById(R.id.card_area).getWidth();

                    // The card holder is pinned to the measured size of card_area, so later pages
                    // get the same size without measuring again.
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.findViewById(R.id.card_holder).getLayoutParams();
                    rlp.height = card_h;
                    rlp.width = card_w;
                    v.findViewById(R.id.card_holder).setLayoutParams(rlp);

                    LinearLayout.LayoutParams upper_llp = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
                    upper_llp.height = (int) (((float) card_h) * ratio_top / (ratio_top + ratio_bottom));
                    // Weight is cleared so the fixed height is used instead of a share of the free
                    // space.
                    upper_llp.weight = 0;
                    v.findViewById(R.id.top_area).setLayoutParams(upper_llp);


                    rlp = (RelativeLayout.LayoutParams) v.findViewById(R.id.panel).getLayoutParams();

                    // Looks for a circle margin in the main, speaker and recorder rows, in that
                    // order, moving on while the top margin is 0. The value found is not used in
                    // the panel height below.
                    RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) v.findViewById(R.id.main_row).findViewById(R.id.left_btn).findViewById(R.id.circle).getLayoutParams();
                    if(rlp2.topMargin==0){
                        rlp2 = (RelativeLayout.LayoutParams) v.findViewById(R.id.speaker_row).findViewById(R.id.left_btn).findViewById(R.id.circle).getLayoutParams();
                    }
                    if(rlp2.topMargin==0){
                        rlp2 = (RelativeLayout.LayoutParams) v.findViewById(R.id.recorder_row).findViewById(R.id.left_btn).findViewById(R.id.circle).getLayoutParams();
                    }

                    // The panel covers the bottom share of the card plus half the main row, minus
                    // the circle stroke converted to pixels. For example, card_h = 600 at 2:1
                    // gives 200, main row 80 gives +40, and a stroke of 2 at density 3 gives -6,
                    // so the panel is 234 px.
                    panel_h = (int) ((float) card_h * ratio_bottom / (ratio_top + ratio_bottom) +
                            ((float) v.findViewById(R.id.main_row).getHeight()) / 2f -
                            SharedClass.btn_circle_width * scale);
                    rlp.height = panel_h;

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.findViewById(R.id.bottom_area).getLayoutParams();
                    lp.height = (int) (((float) card_h) * ratio_bottom / (ratio_top + ratio_bottom));
                    v.findViewById(R.id.bottom_area).setLayoutParams(lp);
                    // bottom_h is the bottom share, for example 200 of 600. bottom_h2 is half the
                    // card, 300. Both are cached for later pages.
                    bottom_h = (int) ((((float) card_h) * ratio_bottom / (ratio_top + ratio_bottom)));
                    bottom_h2 = (int) ((((float) card_h) / 2f));

                    v.findViewById(R.id.panel).setLayoutParams(rlp);
                    v.findViewById(R.id.panel).setVisibility(View.VISIBLE);

                    SharedClass.appendLog(v.getTag()+"! get dimension "+panel_h+" "+card_h+" "+panel_h+" "+v.findViewById(R.id.main_row).getHeight());
                }
            });
        }else{
            // Sizes are already known: apply the cached heights directly, so the panel can be
            // shown straight away.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.findViewById(R.id.panel).getLayoutParams();
            rlp.height = panel_h;
            v.findViewById(R.id.panel).setLayoutParams(rlp);

            RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) v.findViewById(R.id.card_holder).getLayoutParams();
            rlp2.height = card_h;
            rlp2.width = card_w;
            v.findViewById(R.id.card_holder).setLayoutParams(rlp2);

            LinearLayout.LayoutParams area_lp = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
            area_lp.height = (int) (((float) card_h) * ratio_top / (ratio_top + ratio_bottom));
            area_lp.weight = 0;
            v.findViewById(R.id.top_area).setLayoutParams(area_lp);


            area_lp = (LinearLayout.LayoutParams) v.findViewById(R.id.bottom_area).getLayoutParams();
            area_lp.height = bottom_h;
            v.findViewById(R.id.bottom_area).setLayoutParams(area_lp);

            v.findViewById(R.id.panel).setVisibility(View.VISIBLE);
        }

        // Text is bound to the page before the font scaling below, which multiplies whatever size
        // the views have at this point.
        updateCard(add_term);

        // Term text is scaled by the user's font setting. At the largest setting (the last entry),
        // an extra 0.9 is applied. Text containing a line break is shrunk by another 0.9.
        if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
            ((TextView) v.findViewById(R.id.term_english)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.term_english)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
        }else{
            ((TextView) v.findViewById(R.id.term_english)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.term_english)).getTextSize() * 0.9f * SharedClass.font_size_values[SharedClass.font_size_index]);
        }
        if(add_term.getSpannableTerm().toString().contains("\n")) {
            ((TextView) v.findViewById(R.id.term_english)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.term_english)).getTextSize() * 0.9f);
        }
        // The translation is handled one way when it is non-empty and differs from learn_lang, and
        // another way when it is empty or equals learn_lang.
        if(!add_term.getTranslate().equals(f.learn_lang)&&!add_term.getTranslate().equals("")){
            // The first branch applies when there is a reading (pinyin) for this language but
            // phonetics are hidden: only the translation view is scaled. The else branch scales
            // both the translation and the reading.
            if(!add_term.getTranslatePinYin().equals(f.learn_lang)&&!add_term.getTranslatePinYin().equals("")&&SharedClass.hasReading(f.learn_lang)&&!SharedClass.show_phonetic){
                if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f * SharedClass.font_size_values[SharedClass.font_size_index]);
                }
                if(add_term.getSpannableTranslate().toString().contains("\n")) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f);
                }
                if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.1f);
                }
            }else{
                // At the largest setting, both views use the second-largest scale,
                // font_size_values[index-1], instead of the top value.
                if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                    ((TextView) v.findViewById(R.id.pinyin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.pinyin)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index-1]);
                    ((TextView) v.findViewById(R.id.pinyin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.pinyin)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index-1]);
                }
                // Line breaks shrink these views by 0.85, which is slightly more than the 0.9 used
                // elsewhere.
                if(add_term.getSpannableTranslate().toString().contains("\n")) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.85f);
                }
                if(add_term.getSpannableTranslatePinYin().toString().contains("\n")) {
                    ((TextView) v.findViewById(R.id.pinyin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.pinyin)).getTextSize() * 0.85f);
                }
                if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.05f);
                }
            }
        }else{
            if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
            }else{
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f * SharedClass.font_size_values[SharedClass.font_size_index]);
            }
            // This branch checks the reading text for a line break, but it is the translation view
            // that gets shrunk.
            if(add_term.getTranslatePinYin().toString().contains("\n")) {
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f);
            }
            if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
            }else{
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.1f);
            }
        }
        // Applied on top of the per-branch factor. On a large screen in portrait, the translation
        // therefore ends up 1.2 × 1.2 = 1.44 times larger.
        if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
            ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
        }

        SharedClass.appendLog(position+" instantiateItem addView "+ind+" "+group.getChildCount());
        // The page is added to the pager's group here, and the same view is returned as the page
        // key.
        group.addView(v);

        return v;
    }

}
