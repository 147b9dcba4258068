/*
 * Feeds a ViewPager with flashcard pages, one per Term, plus a wrap-around copy at each end when
 * more than one term exists. instantiateItem inflates each page, sizes it from card dimensions
 * measured on the first layout and cached in fields, and wires three sliding button rows: main,
 * speaker (normal and slow playback) and recorder. Handlers reach the live page through
 * Term.getView and share recorder, player and play-all state held on the LearnerFragment.
 * Animators kept in fields are retargeted per page for expanding, collapsing and ad reveal;
 * initHandler must run before a native ad is added.
 */
package com.drabetia.english;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import java.util.ArrayList;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.graphics.drawable.BitmapDrawable;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdView;

/**
 * Card dimensions and animators are fields shared by all pages of one adapter, so a page's
 * handlers retarget the same animator objects rather than creating their own, and sizes measured
 * on one page are reused on every later page.
 */
public class TermCardAdapter extends PagerAdapter {
	/**
	 * Activity used for resources, dialogs, context menus and permission requests; clearTerm sets
	 * it to null from a background thread, after which ads_handler ignores its messages.
	 */
	private Activity mContext;
	private ArrayList<Term> terms;
	/**
	 * fav marks the favourites list, which changes clearList and hides the favourite button;
	 * unlock and open both start as the constructor's lock flag, but only open changes later,
	 * through openUnlock(). showAds and ads_ready decide where the collapsed card's top area ends.
	 */
	private boolean fav, unlock, open, showAds;
	/**
	 * Created by initHandler on the calling thread's looper; it receives a page view once a staged
	 * native ad has been measured on that page.
	 */
	Handler ads_handler;
	/**
	 * Scenarios unlocked by the last openUnlock(ArrayList) call made while terms existed; cleared
	 * by clearAll.
	 */
	ArrayList<String> scenarioList;
	private LayoutInflater inflater;
	private LearnerFragment fragment;
	/**
	 * Ad view currently placed on, or waiting to be placed on, the open card; null means no ad is
	 * pending, and several ad paths return early on null.
	 */
	private ViewGroup adView;

	/**
	 * Keeps the caller's list by reference, so clearList, clearTerm and updateSuggest later change
	 * the caller's list as well. The same flag seeds both unlock and open.
	 */
	public TermCardAdapter(Activity context, ArrayList<Term> dataset,
			LayoutInflater ti, boolean isFav, LearnerFragment l, boolean lock) {
		terms = dataset;
		mContext = context;
		inflater = ti;
		fav = isFav;
		fragment = l;
		unlock = open = lock;
		showAds = false;
		adView = null;

		// With no opened term there is nothing to relink, so the loop is skipped.
		if (l.opened_term == null)
			return;
		// point opened_term at the matching instance in this adapter's list
		for (Term t : dataset)
			if (l.opened_term.getLocalId().equals(t.getLocalId())) {
				// Only the first local-id match is used, and the reference is replaced only when
				// the matching term is a different object, so views and players set on list items
				// are reached through opened_term.
				if (l.opened_term != t)
					l.opened_term = t;
				break;
			}
	}

	/**
	 * With more than one term two extra pages exist: position 0 repeats the last term and position
	 * size+1 repeats the first. Example: three terms give a count of 5. A single term gets no
	 * copies, and a null list gives 0 pages.
	 */
	@Override
	public int getCount() {
		if (terms == null)
			return 0;
		else if (terms.size() > 1)
			return terms.size() + 2;
		else
			return terms.size();
	}
	/**
	 * Takes a list index, not a pager position. An index at or past the end falls back to the
	 * first term instead of throwing; a negative index reaches get and throws. Example: with 3
	 * terms, getItem(3) returns terms.get(0).
	 */
	public Term getItem(int i) {
		if (terms == null)
			return null;
		else if (terms.size() == 0)
			return null;
		else if (terms.size() <= i)
			return terms.get(0);
		else if (i == 0 && terms.size() == 1)
			return terms.get(0);
		else
			return terms.get(i);
	}
	/**
	 * Real term count without the wrap-around pages; expects terms to be non-null.
	 */
	public int getTermCount() {
		return terms.size();
	}

	// expands and refreshes the card of the currently opened term
	@Override
	public int getItemPosition(Object object) {
		// Every path returns PagerAdapter's default result, so the pager's handling of the page is
		// not changed here; the method is used only for its side effect on the opened term's page.
		if (object == null)
			return super.getItemPosition(object);
		if (terms == null)
			return super.getItemPosition(object);
		if (fragment == null)
			return super.getItemPosition(object);
		if (fragment.opened_term == null)
			return super.getItemPosition(object);
		if (!(object instanceof View))
			return super.getItemPosition(object);
		View v = (View) object;
		// Wrap-around copies of a longer list get no tag in instantiateItem, so they leave here.
		if (v.getTag() == null)
			return super.getItemPosition(object);
		// The tag holds a list index, so the match below relies on the opened term's position
		// being equal to its index in terms.
		int pos = (Integer) v.getTag();
		if (pos != fragment.opened_term.getPosition())
			return super.getItemPosition(object);

		final Term term = getItem(pos);
		if (term == null)
			return super.getItemPosition(object);

		// Binds the term to this exact page view, so updateCard and resetCard act on the page the
		// pager is holding rather than on a wrap-around copy.
		term.setExpand(true);
		term.setView(v);

		// updateCard redraws texts, lock state and button rows; resetCard then collapses the card
		// to its default heights and hides the details area, without animation.
		updateCard(term);

		resetCard(term);
		SharedClass.appendLog("getItemPosition updateCard " + pos + "  "
				+ super.getItemPosition(object));

		return super.getItemPosition(object);
	}

	/**
	 * Shared animators retargeted to whichever page is acted on. show_ and hide_animation change
	 * the top area height through the height2 property, the 2 variants fade the details area, the
	 * 3 variants fade the ad container, and the panel_ ones slide button rows sideways.
	 */
	private ObjectAnimator show_animation, hide_animation, show_animation2, hide_animation2, show_animation3, hide_animation3, panel_show_animation, panel_show_animation2, panel_view_show_animation, panel_hide_animation, panel_hide_animation2, panel_view_hide_animation;
	/**
	 * Base duration in milliseconds; play-all paths stretch it by 1.3 to 650 ms.
	 */
	private int animate_time = 500;
	/**
	 * True once showAds has laid an ad out on a card; while true, showCard and hideCard use card_h
	 * - bottom_h2 instead of the default top height as the collapsed size.
	 */
	private boolean ads_ready = false;

	/**
	 * Measured by the first page's global layout pass and reused for every later page; while any
	 * of card_h, panel_h, card_w, bottom_h or bottom_h2 is 0, each new page measures again.
	 */
	private int card_h = 0;
	private int card_w = 0;
	private int ads_h = 0;
	/**
	 * bottom_h is the default bottom share of the card; bottom_h2 is the room an ad may take under
	 * the top area, first card_h / 2 and later set again by addAdView.
	 */
	private int bottom_h = 0;
	private int bottom_h2 = 0;
	/**
	 * Height of the button panel overlay while the card is collapsed; it grows by as much as the
	 * top area shrinks.
	 */
	private int panel_h = 0;
	private int panel_h_expand = 0;
	/**
	 * Ratios 2:1 give the collapsed top area two thirds of card_h; the expand ratios 4:6 give the
	 * expanded top area four tenths. Example: card_h 900 gives 600 collapsed and 360 expanded.
	 */
	private float ratio_top = 2.0F;
	private float ratio_bottom = 1.0F;
	private float ratio_top_expand = 4.0F;
	private float ratio_bottom_expand = 6.0F;
	private float ratio_top2 = 1.0F;
	private float ratio_bottom2 = 1.0F;

    /**
     * Builds the page for a pager position. The position is mapped to a list index with the
     * wrap-around rule, the layout is inflated and each button is tagged with that index so its
     * handler looks the term up through getItem. Returns null without adding a view when the
     * fragment or the list is null.
     */
    @Override
    public Object instantiateItem(final ViewGroup group, final int position) {
        if(fragment==null) return null;
        if(terms==null) return null;
        // Inflated without a parent, so the root's XML layout params are not applied; the page is
        // added to the pager container at the end of this method.
        final View v=inflater.inflate(R.layout.flashcards, null);

        // In suggest mode the existing top padding plus one fab size and margin is split evenly
        // between top and bottom. Example: top 16, fab 56 and margin 16 give 88, so 44 above and
        // 44 below.
        if(fragment.isSuggest()) {
            int newHeight=v.getPaddingTop()+ (int)(mContext.getResources().getDimension(R.dimen.fab_size)+mContext.getResources().getDimension(R.dimen.content_margin));
            v.setPadding(v.getPaddingLeft(), newHeight/2, v.getPaddingRight(), newHeight/2);
        }else{
            // Outside suggest mode only the bottom padding is replaced, reserving a fab plus one
            // margin below the card.
            int newHeight=(int)(mContext.getResources().getDimension(R.dimen.fab_size)+mContext.getResources().getDimension(R.dimen.content_margin));
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), newHeight);
        }

        // Any touch on the page stops play-all; returning false leaves the touch to the child
        // views and the pager.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(fragment==null) return false;
                fragment.playing_all=false;
                fragment.updatePlayAllItem();
                return false;
            }
        });

        // Maps the pager position to a list index. Example with three terms: positions 0, 1, 2, 3,
        // 4 become 2, 0, 1, 2, 0, so the end pages repeat the last and first terms.
        int ind=position-1;
        if(position==0){
            ind=terms.size()-1;
        }else if(position>terms.size()){
            ind=0;
        }
        SharedClass.appendLog(position+" instantiateItem "+ind);

        // Only real pages are tagged, plus the single page of a one-term list; wrap-around copies
        // stay untagged, so the card tap and getItemPosition skip them. Buttons below are tagged
        // on every page.
        if(position>=1&&position<=terms.size()){
            v.setTag(ind);
            v.findViewById(R.id.card_holder).setTag(ind);
        }else if(position==0&&terms.size()==1){
            v.setTag(ind);
            v.findViewById(R.id.card_holder).setTag(ind);
        }

        // Tapping the card toggles the details area, unless the term is locked, in which case the
        // purchase dialog for the term's scenario opens instead.
        v.findViewById(R.id.card_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(fragment==null) return;
                // Untagged wrap-around copies do nothing on tap.
                if(v.getTag()==null) return;
                fragment.clicked_term=true;
                fragment.hideCardSelector();
                fragment.playing_all=false;
                fragment.updatePlayAllItem();
                fragment.hideKeyboard();
                final int int_tag=(Integer) v.getTag();
                final Term open_target=getItem(int_tag);
                // A term counts as locked only when the adapter is not opened and the term itself
                // is not opened; the same test guards every button handler below.
                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                    fragment.finish_click = true;
                }else {
                    // Details visibility stands for the expanded state: visible means expanded, so
                    // this tap collapses.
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
        // A wrap-around copy holds the term's view only while it is bound, then gives it back.
        final Term add_term=terms.get(ind);
        final View term_view=add_term.getView();
        // The term's players are set up with the current sound speed each time a page for the term
        // is built, which matters after leaveCard has released them.
        add_term.initMP(mContext,SharedClass.sound_speed);
        add_term.setView(v);
        add_term.setExpand(true);

        // Overflow icon gets one colour for all three states passed to setTint.
        ImageView overflow_icon=(ImageView)v.findViewById(R.id.btn_overflow).findViewById(R.id.icon);
        SharedClass.setTint(mContext, overflow_icon, androidx.appcompat.R.drawable.abc_ic_menu_overflow_material, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);

        // The overflow menu offers copy, delete recording and share for the term at this index.
        v.findViewById(R.id.btn_overflow).setTag(ind);
        v.findViewById(R.id.btn_overflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    if(fragment==null) return;
                    fragment.hideCardSelector();
                    fragment.stopPlayAll();
                    fragment.hideKeyboard();
                    final int int_tag=(Integer) v.getTag();
                    final Term open_target=getItem(int_tag);

                    PopupMenu popup=new PopupMenu(mContext, v);
                    popup.getMenuInflater().inflate(R.menu.word_popup, popup.getMenu());

                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(final PopupMenu p) {

                        }
                    });

                    // Delete is made visible when a recording exists at either the current or the
                    // old path; a failing path lookup is logged and leaves the menu as inflated.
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
                            // Each branch returns true, so the popup treats every item, including
                            // unknown ones, as handled.
                            if (item_id == R.id.copy_option) {
                                try {
                                    if (mContext != null && !mContext.isFinishing()) {
                                        // Registering, opening and unregistering in one step shows
                                        // the Activity's context menu for this button once,
                                        // without leaving the button registered for long presses.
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
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                // Removes recordings at both paths, then refreshes
                                                // the record icon and returns the card to its main
                                                // row.
                                                File file = new File(open_target.getRecordFilePath());
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                File file2 = new File(open_target.getRecordFilePathOld());
                                                if (file2.exists()) {
                                                    file2.delete();
                                                }
                                                // resetAllButtons sees the files are gone, so the
                                                // replay button is hidden and the record icon loses
                                                // its recorded colour.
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

                                    // Deletion happens only from the positive button; any error
                                    // while building the dialog is swallowed, and the delete
                                    // tracker event below is sent whether or not the dialog
                                    // appears.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setMessage(mContext.getString(R.string.del_recording_confirm));
                                    builder.setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener);
                                    builder.setNegativeButton(mContext.getResources().getString(R.string.no), dialogClickListener2);
                                    builder.create().show();
                                }catch(Exception e){}

                                SharedClass.sendTrackerEvent(mContext, "Button action", "Delete recorded phrases", open_target.getId());
                                return true;
                            } else if (item_id == R.id.share_option) {
                                // Fills the placeholders %1, %2 and %3 of the share template; a
                                // stored backslash followed by n in the term or translation
                                // becomes ' / '. Example: a term stored as Hello, backslash, n, Hi
                                // is shared as 'Hello / Hi'.
                                SharedClass.shareItem(mContext, mContext.getString(R.string.shareword_title), mContext.getString(R.string.phrase_share).replace("%1",mContext.getString(R.string.shareword_word1)).replace("%2",open_target.getTerm().replace("\\n"," / ")).replace("%3",open_target.getTranslate().replace("\\n"," / ")));
                                SharedClass.sendTrackerEvent(mContext, "Button action", "Share phrases", open_target.getId());
                                return true;
                            }

                            return true;
                        }
                    });

                    popup.show();
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });

        // The pro flag icon is sized to the native ad icon dimension and gets a bitmap decoded at
        // that size; when decoding returns null the resource is set directly.
        ImageView vip_icon=(ImageView)v.findViewById(R.id.pro_flag).findViewById(R.id.icon);
        RelativeLayout.LayoutParams vip_icon_lp=(RelativeLayout.LayoutParams)vip_icon.getLayoutParams();
        vip_icon_lp.width=(int)mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
        vip_icon_lp.height=(int)mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
        vip_icon.setLayoutParams(vip_icon_lp);

        int pro_id;
        // Large screens use a separate pro drawable.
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

        // The three rows overlap in the panel; updateCard and leaveCard show main_row alone, and
        // the slide handlers below swap the visible row.
        final View main_row=v.findViewById(R.id.main_row);
        final View speaker_row=v.findViewById(R.id.speaker_row);
        final View recorder_row=v.findViewById(R.id.recorder_row);

        View left_btn=main_row.findViewById(R.id.left_btn);

        // Left button of the main row opens the recorder row and expands the card.
        left_btn.setTag(ind);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                // Running slides are cancelled and playback or recording for the opened term is
                // stopped before a new slide starts, so a half-finished slide does not keep moving
                // rows.
                stopAllPanelAnimation();
                pauseAll();

                if(fragment==null) return;
                fragment.clicked_term=true;
                fragment.hideCardSelector();
                fragment.hideKeyboard();
                fragment.playing_all=false;
                fragment.updatePlayAllItem();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                // Locked terms open the purchase dialog; finish_click is set for the fragment
                // after the dialog is requested.
                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                    fragment.finish_click = true;
                }else {
                    if (open_target.getView() != null) {
                        final View animate_v = open_target.getView();
                        // The animator is created once with card_w as it is at that moment and
                        // afterwards only retargeted; the recorder row slides in from the left.
                        // Example: card_w 1000 gives -1000 to 0 over 500 ms.
                        if (panel_show_animation == null) {
                            panel_show_animation = ObjectAnimator.ofFloat(this, "translationX", card_w * -1.0f, 0f);
                            panel_show_animation.setDuration(animate_time);
                        }
                        panel_show_animation.setTarget(animate_v.findViewById(R.id.recorder_row));
                        // Listeners from an earlier page are removed so their callbacks do not
                        // touch a different card.
                        panel_show_animation.removeAllListeners();
                        panel_show_animation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // A cancelled slide falls back to the main row alone; errors while
                                // finding rows are ignored.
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

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The recorder row is made visible only as the slide begins,
                                // starting from its off-screen offset.
                                animate_v.findViewById(R.id.recorder_row).setVisibility(View.VISIBLE);
                            }
                        });
                        panel_show_animation.start();

                        // Main row leaves to the right, 0 to card_w; at the end it is hidden and
                        // its offset reset to 0 so a later slide back starts from its resting
                        // place.
                        if (panel_hide_animation == null) {
                            panel_hide_animation = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * 1.0f);
                            panel_hide_animation.setDuration(animate_time);
                        }
                        panel_hide_animation.setTarget(animate_v.findViewById(R.id.main_row));
                        panel_hide_animation.removeAllListeners();
                        panel_hide_animation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Visibility first, then the offset reset, so the row does not
                                // flash back in place before it is hidden.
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
                        panel_hide_animation.start();

                        // Opening a row also expands the card when its details are hidden.
                        if (open_target.getView().findViewById(R.id.details_area).getVisibility() != View.VISIBLE) {
                            showCard(open_target.getView());
                        }
                    }
                }
            }
        });

        // Circle size is the icon's size plus its margins minus the circle's own margins, so the
        // ring surrounds the icon. Example: icon 48 with margins 8 and 8 and circle margins 4 and
        // 4 gives 48 + 16 - 8 = 56. Every button below repeats this rule.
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


        // Main row middle button is the favourite button; its listener and visibility are set in
        // updateCard, here it only gets its tag and ring.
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


        // Right button of the main row opens the speaker row and may play the term.
        View right_btn=main_row.findViewById(R.id.right_btn);
        right_btn.setTag(ind);

        // A touch already ends play-all before the click arrives.
        right_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(fragment==null) return false;
                fragment.playing_all=false;
                fragment.updatePlayAllItem();
                return false;
            }
        });

        // Unlike the other slide buttons this click does not clear playing_all itself, so a click
        // sent by code without a touch keeps play-all running, which lets the slide end play the
        // sound.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                stopAllPanelAnimation();
                pauseAll();

                if(fragment==null) return;
                fragment.clicked_term=true;
                fragment.hideCardSelector();
                fragment.hideKeyboard();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                    fragment.finish_click = true;
                }else {
                    SharedClass.appendLog("main_panel.findViewById(R.id.right_btn) tag " + int_tag);
                    if (open_target.getView() != null) {
                        SharedClass.appendLog("main_panel.findViewById(R.id.right_btn) tag has V " + int_tag);
                        final View animate_v = open_target.getView();
                        // Speaker row already visible: no slide is needed. The sound for
                        // fragment.opened_term is replayed directly, and only under auto play or
                        // play-all.
                        if (animate_v.findViewById(R.id.speaker_row).getVisibility() == View.VISIBLE) {
                            if(fragment==null) return;
                            if(fragment.opened_term==null) return;
                            if (SharedClass.auto_play||fragment.playing_all) {
                                handleSoundClick(fragment.opened_term);
                            }
                        } else {

                            // Speaker row enters from the right, card_w to 0, while the main row
                            // leaves to the left. Durations are set on every call: 650 ms during
                            // play-all, otherwise 500 ms.
                            if (panel_show_animation2 == null) {
                                panel_show_animation2 = ObjectAnimator.ofFloat(this, "translationX", card_w * 1.0f, 0f);
                            }
                            if(fragment.playing_all) {
                                panel_show_animation2.setDuration((int) (animate_time *1.3f));
                            }else {
                                panel_show_animation2.setDuration(animate_time);
                            }
                            // Retargeting a shared animator moves it to this page's row;
                            // stopAllPanelAnimation at the start of the click has already
                            // cancelled it.
                            panel_show_animation2.setTarget(animate_v.findViewById(R.id.speaker_row));
                            panel_show_animation2.removeAllListeners();
                            panel_show_animation2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // After the slide the sound plays only under auto play or
                                    // play-all, and it plays for fragment.opened_term rather than
                                    // for this button's term.
                                    if(fragment==null) return;
                                    if(fragment.opened_term==null) return;
                                    if (SharedClass.auto_play||fragment.playing_all) {
                                        handleSoundClick(fragment.opened_term);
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

                            panel_show_animation2.start();

                            // Main row leaves to the left, 0 to -card_w, with the same play-all
                            // duration rule as the speaker slide.
                            if (panel_hide_animation2 == null) {
                                panel_hide_animation2 = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * -1.0f);
                            }
                            if(fragment.playing_all) {
                                panel_hide_animation2.setDuration((int) (animate_time *1.3f));
                            }else{
                                panel_hide_animation2.setDuration(animate_time);
                            }
                            panel_hide_animation2.setTarget(animate_v.findViewById(R.id.main_row));
                            panel_hide_animation2.removeAllListeners();
                            panel_hide_animation2.addListener(new Animator.AnimatorListener() {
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
                            panel_hide_animation2.start();
                        }

                        if (open_target.getView().findViewById(R.id.details_area).getVisibility() != View.VISIBLE) {
                            showCard(open_target.getView());
                        }
                    }
                }
            }
        });

        // Main row speaker icon uses the theme colour, while the speaker row's own icons use
        // speak_color.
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

        // Each new page starts on its main row; the other rows' visibility is set later in
        // updateCard.
        main_row.setVisibility(View.VISIBLE);


        // Back button of the speaker row slides the main row in from the left and the speaker row
        // out to the right, reusing the animators of the recorder-opening slide.
        View speaker_left_btn=speaker_row.findViewById(R.id.left_btn);
        speaker_left_btn.setTag(ind);
        speaker_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                stopAllPanelAnimation();
                pauseAll();

                if(fragment==null) return;
                fragment.clicked_term=true;
                fragment.hideCardSelector();
                fragment.hideKeyboard();
                fragment.playing_all=false;
                fragment.updatePlayAllItem();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                    fragment.finish_click = true;
                }else {
                    if (open_target.getView() != null) {
                        final View animate_v = open_target.getView();

                        // This animator may already exist from the main row's left button; either
                        // way it runs -card_w to 0, now on main_row.
                        if (panel_show_animation == null) {
                            panel_show_animation = ObjectAnimator.ofFloat(this, "translationX", card_w * -1.0f, 0f);
                            panel_show_animation.setDuration(animate_time);
                        }
                        panel_show_animation.setTarget(animate_v.findViewById(R.id.main_row));
                        panel_show_animation.removeAllListeners();
                        panel_show_animation.addListener(new Animator.AnimatorListener() {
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
                        panel_show_animation.start();

                        if (panel_hide_animation == null) {
                            panel_hide_animation = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * 1.0f);
                            panel_hide_animation.setDuration(animate_time);
                        }
                        // Speaker row leaves to the right and is hidden and re-centred when the
                        // slide ends.
                        panel_hide_animation.setTarget(animate_v.findViewById(R.id.speaker_row));
                        panel_hide_animation.removeAllListeners();
                        panel_hide_animation.addListener(new Animator.AnimatorListener() {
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
                        panel_hide_animation.start();
                    }
                }
            }
        });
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


        // Middle button of the speaker row plays the slow sound; a second tap while it plays
        // pauses it.
        final View speaker_mid_btn=speaker_row.findViewById(R.id.mid_btn);
        speaker_mid_btn.setTag(ind);
        speaker_mid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try{

                    if(fragment==null) return;
                    fragment.clicked_term=true;
                    fragment.hideCardSelector();
                    fragment.hideKeyboard();
                    fragment.stopPlayAll();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    try{
                        // An active recording is stopped and uploaded before any playback starts.
                        if(fragment.isRecording) {
                            afterRecord(open_target);
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    // resetAllButtons clears every progress ring and restores icons before this
                    // button draws its own.
                    resetAllButtons(open_target, mContext);

                    try {
                        // getMP(false) is the normal-speed player and getMP(true) the slow one, as
                        // the slow and normal handlers each pause the other before playing.
                        if (open_target.getMP(false) != null && open_target.getMP(false).isPlaying()) {
                            open_target.getMP(false).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    try {
                        if (fragment.record_player != null && fragment.record_player.isPlaying()) {
                            fragment.record_player.pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    // The lock check comes after the pauses, so a locked term still stops its
                    // playback.
                    if(!open&&!open_target.isOpen()) {
                        SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                        fragment.finish_click = true;
                    }else {
                        try {
                            // If the slow sound is already playing this tap pauses it, restores
                            // the icon and ring, and returns without restarting.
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

                        // Restores the slow button and gives audio focus back once the slow sound
                        // ends.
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
                                if(fragment!=null) {
                                    fragment.releaseAudioFocus();
                                }
                            }
                        };

                        // With a bound view the icon is hidden, the circle turns square, and
                        // circle plus progressHandler go to playSlowSound; without one the sound
                        // plays with no progress display. Speed is sound_speed plus slow_ratio.
                        if(open_target.getView()!=null) {
                            View temp_view=open_target.getView().findViewById(R.id.speaker_row);

                            CircleView circle = (CircleView) temp_view.findViewById(R.id.mid_btn).findViewById(R.id.circle);

                            ImageView icon = (ImageView) temp_view.findViewById(R.id.mid_btn).findViewById(R.id.icon);
                            icon.setVisibility(View.INVISIBLE);

                            circle.setSquare(true);

                            open_target.playSlowSound(mContext, SharedClass.sound_speed + SharedClass.slow_ratio, temp_onCompletion, circle, fragment.progressHandler);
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
        final CircleView speaker_mid_circle=(CircleView)speaker_mid_btn.findViewById(R.id.circle);

        ImageView speaker_mid_icon=(ImageView)speaker_mid_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, speaker_mid_icon, R.drawable.turtle, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);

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




        // Right button of the speaker row plays the normal-speed sound, pausing the slow sound and
        // the recording first.
        final View speaker_right_btn=speaker_row.findViewById(R.id.right_btn);
        speaker_right_btn.setTag(ind);
        speaker_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try {
                    if(fragment==null) return;
                    fragment.clicked_term=true;
                    fragment.hideCardSelector();
                    fragment.hideKeyboard();
                    fragment.stopPlayAll();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    try{
                        if(fragment.isRecording) {
                            afterRecord(open_target);
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    resetAllButtons(open_target, mContext);

                    try {
                        // The slow player is paused here, before the lock check, as in the slow
                        // handler.
                        if (open_target.getMP(true) != null && open_target.getMP(true).isPlaying()) {
                            open_target.getMP(true).pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    try {
                        if (fragment.record_player != null && fragment.record_player.isPlaying()) {
                            fragment.record_player.pause();
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    if(!open&&!open_target.isOpen()) {
                        SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                        fragment.finish_click = true;
                    }else {
                        try {
                            // A second tap while the normal sound plays pauses it and returns
                            // instead of restarting.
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

                        // handleSoundClick shows the progress ring on this button and chains
                        // play-all through NormalCompleteListener.
                        handleSoundClick(open_target);
                    }
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });
        final CircleView speaker_right_circle=(CircleView)speaker_right_btn.findViewById(R.id.circle);

        ImageView speaker_right_icon=(ImageView)speaker_right_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, speaker_right_icon, R.drawable.speaker, R.color.speak_color, R.color.speak_color, R.color.speak_color, false);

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


        // Back button of the recorder row returns to the main row: main slides in from the right,
        // recorder out to the left.
        View recorder_right_btn=recorder_row.findViewById(R.id.right_btn);
        recorder_right_btn.setTag(ind);
        recorder_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {

                stopAllPanelAnimation();
                pauseAll();

                if(fragment==null) return;
                fragment.clicked_term=true;
                fragment.hideCardSelector();
                fragment.hideKeyboard();
                fragment.playing_all=false;
                fragment.updatePlayAllItem();
                final int int_tag=(Integer) button.getTag();
                final Term open_target=getItem(int_tag);

                if(!open&&!open_target.isOpen()) {
                    SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                    fragment.finish_click = true;
                } else if (open_target.getView() != null) {
                    final View animate_v = open_target.getView();

                    // Here the duration is set only when the animator is first made; a later
                    // right-button click may already have set it to 650 ms for play-all.
                    if (panel_show_animation2 == null) {
                        panel_show_animation2 = ObjectAnimator.ofFloat(this, "translationX", card_w * 1.0f, 0f);
                        panel_show_animation2.setDuration(animate_time);
                    }
                    // Same animator as the speaker slide, now bringing main_row back from the
                    // right.
                    panel_show_animation2.setTarget(animate_v.findViewById(R.id.main_row));
                    panel_show_animation2.removeAllListeners();
                    panel_show_animation2.addListener(new Animator.AnimatorListener() {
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
                    panel_show_animation2.start();

                    if (panel_hide_animation2 == null) {
                        panel_hide_animation2 = ObjectAnimator.ofFloat(this, "translationX", 0f, card_w * -1.0f);
                        panel_hide_animation2.setDuration(animate_time);
                    }
                    // Recorder row leaves to the left and is hidden and re-centred at the end.
                    panel_hide_animation2.setTarget(animate_v.findViewById(R.id.recorder_row));
                    panel_hide_animation2.removeAllListeners();
                    panel_hide_animation2.addListener(new Animator.AnimatorListener() {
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
                    panel_hide_animation2.start();
                }
            }
        });
        final CircleView recorder_right_circle=(CircleView)recorder_right_btn.findViewById(R.id.circle);

        ImageView recorder_right_icon=(ImageView)recorder_right_btn.findViewById(R.id.icon);
        // The back arrow is drawn into a bitmap-backed canvas at its intrinsic size before the
        // drawable is tinted.
        Drawable drawable=AppCompatDrawableManager.get().getDrawable(mContext, com.google.android.material.R.drawable.abc_ic_ab_back_material);
        Bitmap back_bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(back_bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        SharedClass.setTint(mContext, recorder_right_icon, drawable, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
        // Turned 180 degrees so the back arrow points the other way, matching the recorder row
        // sliding out to the left.
        recorder_right_icon.setRotation(180);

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




        // Middle button of the recorder row plays the user's recording; a second tap while it
        // plays pauses it.
        View recorder_mid_btn=recorder_row.findViewById(R.id.mid_btn);
        recorder_mid_btn.setTag(ind);
        recorder_mid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try{

                    if(fragment==null) return;
                    fragment.clicked_term=true;
                    fragment.hideCardSelector();
                    fragment.hideKeyboard();
                    fragment.stopPlayAll();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    try{
                        if(fragment.isRecording) {
                            afterRecord(open_target);
                        }
                    }catch(Exception e){
                        SharedClass.appendLog(e);
                    }

                    resetAllButtons(open_target, mContext);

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
                        SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                        fragment.finish_click = true;
                    }else {
                        try {
                            // Pause-and-return toggle for the recording player, restoring the
                            // button's icon and ring.
                            if (fragment.record_player != null && fragment.record_player.isPlaying()) {
                                fragment.record_player.pause();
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

                        // Any earlier player is released before a new one is built, so the
                        // fragment holds one recording player at a time.
                        try {
                            if (fragment.record_player != null) {
                                fragment.record_player.release();
                                fragment.record_player = null;
                            }
                        }catch(Exception e){
                            SharedClass.appendLog(e);
                        }


                        // The current path wins; the old path is tried only when the current one
                        // has no file.
                        File record_file = new File(open_target.getRecordFilePath());

                        if (!record_file.exists()) {
                            // fall back to the recording at the old path
                            record_file = new File(open_target.getRecordFilePathOld());
                        }
                        if (record_file.exists()) {
                            fragment.record_player = new MediaPlayer();

                            try {
                                SharedClass.appendLog("record " + open_target.getRecordFilePath());
                                // The stream only supplies a descriptor; MediaPlayer allows
                                // closing it once setDataSource returns, so try-with-resources
                                // closes it before prepare.
                                try (FileInputStream fis = new FileInputStream(record_file)) {
                                    fragment.record_player.setDataSource(fis.getFD());
                                }
                                // prepare runs synchronously on this thread; an IOException from
                                // it or from opening the file is logged and nothing plays.
                                fragment.record_player.prepare();
                                // On completion the ring is cleared, audio focus released and the
                                // recording handed to startUpload.
                                fragment.record_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
                                        if(fragment!=null) {
                                            fragment.releaseAudioFocus();
                                        }
                                        if(fragment!=null&&open_target!=null) {
                                            fragment.startUpload(open_target);
                                        }
                                    }
                                });

                                // The ring is drawn only when the term still has a bound view;
                                // playback starts either way.
                                if (open_target.getView() != null) {
                                    View view = open_target.getView().findViewById(R.id.recorder_row).findViewById(R.id.mid_btn);
                                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                    icon.setVisibility(View.INVISIBLE);

                                    CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                    circle.setSquare(true);

                                    // progressHandler receives the circle as obj and the clip
                                    // length in milliseconds under duration, and animates the ring
                                    // from them.
                                    Message msg=new Message();
                                    msg.obj=circle;
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("duration", fragment.record_player.getDuration());
                                    msg.setData(bundle);
                                    if(fragment.progressHandler!=null) {
                                        fragment.progressHandler.sendMessage(msg);
                                    }
                                }

                                fragment.record_player.start();
                            } catch (IOException e) {
                                SharedClass.appendLog(e);
                            }
                        } else {
                            // No file at either path: an error event is sent, the term's normal
                            // sound plays in its place and a snackbar explains.
                            SharedClass.sendTrackerEvent(mContext, "Error", "Missing recorded sound file", open_target.getId());
                            open_target.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(fragment,open_target));
                            fragment.outputToSnackbar(mContext.getString(R.string.record_miss_msg));
                        }
                    }
                }catch(Exception e){
                    SharedClass.appendLog(e);
                }
            }
        });
        final CircleView recorder_mid_circle=(CircleView)recorder_mid_btn.findViewById(R.id.circle);

        ImageView recorder_mid_icon=(ImageView)recorder_mid_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, recorder_mid_icon, R.drawable.record_play2, R.color.player_color, R.color.player_color, R.color.player_color, false);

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





        // Left button of the recorder row starts recording or, while recording, finishes it and
        // replays the result.
        final View recorder_left_btn=recorder_row.findViewById(R.id.left_btn);
        recorder_left_btn.setTag(ind);
        recorder_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                try{

                    if(fragment==null) return;
                    fragment.clicked_term=true;
                    fragment.stopPlayAll();
                    fragment.hideCardSelector();
                    fragment.hideKeyboard();
                    final int int_tag=(Integer) button.getTag();
                    final Term open_target=getItem(int_tag);

                    // Both term players are paused before the lock check; the recording player is
                    // left to the branches below.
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
                        SharedClass.openInAppDialog(mContext, fragment.adsHandler, open_target.getScenario());
                        fragment.finish_click = true;
                    } else {
                        // Stopping: afterRecord stops the recorder and starts the upload, a chime
                        // plays, and a programmatic click on the middle button plays the fresh
                        // recording.
                        if (fragment.isRecording) {
                            afterRecord(open_target);
                            SharedClass.playSound(mContext, R.raw.record_end);

                            if (open_target.getView() != null) {
                                // performClick runs the replay handler above at once, on this
                                // thread.
                                open_target.getView().findViewById(R.id.recorder_row).findViewById(R.id.mid_btn).performClick();
                            }
                        } else {

                            // Starting: recordings at both paths are deleted and any recorder or
                            // player released before a new recording begins.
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

                            try{
                                // Releasing an existing recorder first keeps startRecorder from
                                // finding one already set on the fragment.
                                if (fragment.recorder != null) {
                                    fragment.recorder.release();
                                    fragment.recorder = null;
                                }
                            }catch(Exception e){
                                SharedClass.appendLog(e);
                            }
                            try{
                                if (fragment.record_player != null) {
                                    fragment.record_player.release();
                                    fragment.record_player = null;
                                }
                            }catch(Exception e){
                                SharedClass.appendLog(e);
                            }

                            resetAllButtons(open_target, mContext);

                            // With RECORD_AUDIO granted recording starts now; otherwise the
                            // permission is requested with request code 500 and this tap does not
                            // start recording.
                            if (ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_GRANTED) {

                                fragment.startRecorder();
                            } else {
                                mContext.requestPermissions(
                                        new String[]{Manifest.permission.RECORD_AUDIO}, 500);
                            }
                        }
                    }
                }catch(Exception e){
                    // Activity.requestPermissions exists only from API 23; on older platforms the
                    // NoSuchMethodError is swallowed.
                    SharedClass.appendLog(e);
                }catch(NoSuchMethodError e){

                }
            }
        });
        final CircleView recorder_left_circle=(CircleView)recorder_left_btn.findViewById(R.id.circle);

        ImageView recorder_left_icon=(ImageView)recorder_left_btn.findViewById(R.id.icon);
        SharedClass.setTint(mContext, recorder_left_icon, R.drawable.record, R.color.recorder_color, R.color.recorder_color, R.color.recorder_color, false);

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

        // A second ring on the record button, sized like the first; afterRecord and
        // resetAllButtons hide it, and it is not made visible here.
        final CircleView recorder_left_circle2=(CircleView)recorder_left_btn.findViewById(R.id.circle2);
        RelativeLayout.LayoutParams recorder_left_lp22=(RelativeLayout.LayoutParams)recorder_left_circle2.getLayoutParams();

        recorder_left_circle2.setFill(true);
        recorder_left_circle2.setFill2(false);
        recorder_left_circle2.setSquare(false);
        recorder_left_lp22.width=recorder_left_width;
        recorder_left_lp22.height=recorder_left_height;
        recorder_left_circle2.setLayoutParams(recorder_left_lp22);
        recorder_left_circle2.init(recorder_left_width, recorder_left_height, SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.recorder_color, R.color.background_color4, 270f, 0f);




        // The panel stays hidden until its height is known, either from the cached size or from
        // the layout pass below.
        v.findViewById(R.id.panel).setVisibility(View.INVISIBLE);

        // First page, or any page after an unfinished measure: sizes come from the first global
        // layout of card_holder.
        if(card_h==0||panel_h==0||card_w==0||bottom_h==0||bottom_h2==0) {
            SharedClass.appendLog("start get dimension");
            v.findViewById(R.id.card_holder).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        // The listener is removed first so it runs once;
                        // removeGlobalOnLayoutListener is the older name used when the newer
                        // method is missing.
                        v.findViewById(R.id.card_holder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (NoSuchMethodError e) {
                        v.findViewById(R.id.card_holder).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                        v.findViewById(R.id.card_holder).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if(mContext==null) return;
                    // A zero height means layout is not done; the listener is already removed, so
                    // this page keeps its hidden panel and the next page measures again.
                    if(v.findViewById(R.id.card_area).getHeight()==0) return;

                    SharedClass.appendLog("! get dimension");

                    // Display density converts btn_circle_width into pixels for the panel height.
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    card_h = v.findViewById(R.id.card_area).getHeight();
                    card_w = v.findViewById(R.id.card_area).getWidth();

                    // card_holder is pinned to the measured card_area size.
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.findViewById(R.id.card_holder).getLayoutParams();
                    rlp.height = card_h;
                    rlp.width = card_w;
                    v.findViewById(R.id.card_holder).setLayoutParams(rlp);

                    LinearLayout.LayoutParams upper_llp = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
                    // Example: card_h 900 gives a top area of 600 and a bottom area of 300 with
                    // ratios 2 and 1; weight 0 lets the fixed height win.
                    upper_llp.height = (int) (card_h * ratio_top / (ratio_top + ratio_bottom));
                    upper_llp.weight = 0;
                    v.findViewById(R.id.top_area).setLayoutParams(upper_llp);


                    rlp = (RelativeLayout.LayoutParams) v.findViewById(R.id.panel).getLayoutParams();

                    // The panel covers the bottom share plus half the main row, less one circle
                    // stroke in pixels. Example: 300 + 120 / 2 - 3 * 2.0 = 354 for a 120 px main
                    // row, btn_circle_width 3 and density 2.
                    panel_h = (int) (card_h * ratio_bottom / (ratio_top + ratio_bottom) +
                            v.findViewById(R.id.main_row).getHeight() / 2f -
                            SharedClass.btn_circle_width * scale);
                    rlp.height = panel_h;

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.findViewById(R.id.bottom_area).getLayoutParams();
                    lp.height = (int) (card_h * ratio_bottom / (ratio_top + ratio_bottom));
                    v.findViewById(R.id.bottom_area).setLayoutParams(lp);
                    bottom_h = (int) (card_h * ratio_bottom / (ratio_top + ratio_bottom));
                    // bottom_h2 starts at half the card, the room an ad may take; addAdView sets
                    // it again when an ad arrives.
                    bottom_h2 = (int) (card_h / 2f);

                    v.findViewById(R.id.panel).setLayoutParams(rlp);
                    // The panel is shown only after its height has been set.
                    v.findViewById(R.id.panel).setVisibility(View.VISIBLE);

                    SharedClass.appendLog(v.getTag()+"! get dimension "+panel_h+" "+card_h+" "+panel_h+" "+v.findViewById(R.id.main_row).getHeight());
                }
            });
        }else{
            // Cached sizes are applied directly and the panel shown at once.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.findViewById(R.id.panel).getLayoutParams();
            rlp.height = panel_h;
            v.findViewById(R.id.panel).setLayoutParams(rlp);

            RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) v.findViewById(R.id.card_holder).getLayoutParams();
            rlp2.height = card_h;
            rlp2.width = card_w;
            v.findViewById(R.id.card_holder).setLayoutParams(rlp2);

            LinearLayout.LayoutParams area_lp = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
            area_lp.height = (int) (card_h * ratio_top / (ratio_top + ratio_bottom));
            area_lp.weight = 0;
            v.findViewById(R.id.top_area).setLayoutParams(area_lp);


            area_lp = (LinearLayout.LayoutParams) v.findViewById(R.id.bottom_area).getLayoutParams();
            area_lp.height = bottom_h;
            v.findViewById(R.id.bottom_area).setLayoutParams(area_lp);

            v.findViewById(R.id.panel).setVisibility(View.VISIBLE);
        }

        // updateCard draws through add_term.getView(), so it must run while this page is still the
        // term's view.
        updateCard(add_term);
        if(v.getTag()==null) add_term.setView(term_view);

        // Text sizes are scaled from the inflated size, so each new page starts over and nothing
        // compounds across pages. The largest font index gets an extra 0.9. Example: 40 px with
        // factor 1.2 becomes 48 px, or 43.2 px at the last index.
        if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
            ((TextView) v.findViewById(R.id.term_english)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.term_english)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
        }else{
            ((TextView) v.findViewById(R.id.term_english)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.term_english)).getTextSize() * 0.9f * SharedClass.font_size_values[SharedClass.font_size_index]);
        }
        // Multi-line terms shrink a further 10 percent.
        if(add_term.getSpannableTerm().toString().contains("\n")) {
            ((TextView) v.findViewById(R.id.term_english)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.term_english)).getTextSize() * 0.9f);
        }
        // A translation equal to learn_lang or empty counts as missing. Three cases follow:
        // translation with its reading hidden, reading shown, and no translation.
        if(!add_term.getTranslate().equals(fragment.learn_lang)&&!add_term.getTranslate().equals("")){
            // Translation present, the language has a reading and phonetics are off: the reading
            // is hidden, so only the translate view is sized.
            if(!add_term.getTranslatePinYin().equals(fragment.learn_lang)&&!add_term.getTranslatePinYin().equals("")&&SharedClass.hasReading(fragment.learn_lang)&&!SharedClass.show_phonetic){
                if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f * SharedClass.font_size_values[SharedClass.font_size_index]);
                }
                if(add_term.getSpannableTranslate().toString().contains("\n")) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f);
                }
                // Large portrait screens get 1.2 here, others 1.1.
                if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.1f);
                }
            }else{
                // Reading shown: at the largest font index the one-step-smaller factor is used for
                // translate and pinyin instead of the extra 0.9.
                if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                    ((TextView) v.findViewById(R.id.pinyin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.pinyin)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index-1]);
                    ((TextView) v.findViewById(R.id.pinyin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.pinyin)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index-1]);
                }
                // Multi-line translation or reading shrinks by 0.85 in this case, not 0.9.
                if(add_term.getSpannableTranslate().toString().contains("\n")) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.85f);
                }
                if(add_term.getSpannableTranslatePinYin().toString().contains("\n")) {
                    ((TextView) v.findViewById(R.id.pinyin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.pinyin)).getTextSize() * 0.85f);
                }
                // Here the non-large factor is 1.05 instead of 1.1.
                if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
                }else{
                    ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.05f);
                }
            }
        }else{
            // No translation: the translate view is still sized, since updateCard may put the
            // reading there.
            if(SharedClass.font_size_index<SharedClass.font_size_values.length-1) {
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
            }else{
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f * SharedClass.font_size_values[SharedClass.font_size_index]);
            }
            // This case checks the plain reading string, not the spannable translation, for a line
            // break.
            if(add_term.getTranslatePinYin().toString().contains("\n")) {
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 0.9f);
            }
            if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
            }else{
                ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.1f);
            }
        }
        // Each case above already applied 1.2 on large portrait screens, so translation text there
        // ends at 1.44 times its case's size.
        if(SharedClass.isLargeScreen(mContext)&&!SharedClass.isLandscape(mContext)) {
            ((TextView) v.findViewById(R.id.translate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v.findViewById(R.id.translate)).getTextSize() * 1.2f);
        }

        SharedClass.appendLog(position+" instantiateItem addView "+ind+" "+group.getChildCount());
        // The page is added to the container here, as PagerAdapter requires of instantiateItem,
        // and the same view is returned as the key tested by isViewFromObject.
        group.addView(v);

        return v;
    }

    /**
     * Redraws a term's bound page: lock state, marked texts, reading, button rows and favourite
     * button. Does nothing when the term has no view. Reads fragment fields without a null check,
     * so the fragment must be set.
     */
    private void updateCard(Term item){
        if(item.getView()!=null) {
            View view=item.getView();

            // A locked term shows the pro flag in place of the overflow menu; any one of the four
            // unlock sources removes the lock.
            if(!unlock && !open && !item.isOpen() && !item.isUnlock()){
                view.findViewById(R.id.btn_overflow).setVisibility(View.GONE);
                view.findViewById(R.id.pro_flag).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.btn_overflow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.pro_flag).setVisibility(View.GONE);
            }

            //change gender color
            SpannableString spannableString=item.getSpannableTerm();
            // Marker labels (masculine, feminine, formal, informal) are styled in place: alpha 127
            // of 255 in the view's own colour, italic, and shrunk to 0.8, or 0.75 for ar, he and
            // fa.
            TextView textView=(TextView)view.findViewById(R.id.term_english);
            // Each label is tested separately, so one text can carry several styled markers.
            if(spannableString.toString().contains(mContext.getString(R.string.masculine))){
                // Only round brackets are escaped before the label is compiled as a pattern, and
                // only its first occurrence is styled.
                String search = mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    // Term text sizes follow preferred_lang; the translation and reading below
                    // follow learn_lang.
                    if(fragment.preferred_lang.equals("ar") || fragment.preferred_lang.equals("he") || fragment.preferred_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            if(spannableString.toString().contains(mContext.getString(R.string.feminine))){
                String search = mContext.getString(R.string.feminine).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.preferred_lang.equals("ar")|| fragment.preferred_lang.equals("he") || fragment.preferred_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            if(spannableString.toString().contains(mContext.getString(R.string.formal))){
                String search = mContext.getString(R.string.formal).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.preferred_lang.equals("ar")|| fragment.preferred_lang.equals("he") || fragment.preferred_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            if(spannableString.toString().contains(mContext.getString(R.string.informal))){
                String search = mContext.getString(R.string.informal).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.preferred_lang.equals("ar")|| fragment.preferred_lang.equals("he") || fragment.preferred_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            ((TextView)view.findViewById(R.id.term_english)).setText(spannableString);

            //change gender color
            spannableString=item.getSpannableTranslate();
            // Same marking for the translation, coloured from the translate view's current colour.
            textView=(TextView)view.findViewById(R.id.translate);
            if(spannableString.toString().contains(mContext.getString(R.string.masculine))){
                String search = mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            if(spannableString.toString().contains(mContext.getString(R.string.feminine))){
                String search = mContext.getString(R.string.feminine).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            if(spannableString.toString().contains(mContext.getString(R.string.formal))){
                String search = mContext.getString(R.string.formal).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            if(spannableString.toString().contains(mContext.getString(R.string.informal))){
                String search = mContext.getString(R.string.informal).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }

            // A translation equal to learn_lang is not written into the view.
            if(!item.getTranslate().equals(fragment.learn_lang)) ((TextView)view.findViewById(R.id.translate)).setText(spannableString);

            // The reading is hidden when empty or equal to learn_lang, or when a translation
            // exists for a language with readings and phonetics are off.
            if(item.getTranslatePinYin().equals(fragment.learn_lang) || item.getTranslatePinYin().equals("")){
                ((TextView)view.findViewById(R.id.pinyin)).setVisibility(View.GONE);
            }else{
                // Same rule that picked the font case in instantiateItem, so the sized view and
                // the shown view agree.
                if((!item.getTranslate().equals(fragment.learn_lang)&&!item.getTranslate().equals("")) && SharedClass.hasReading(fragment.learn_lang) && !SharedClass.show_phonetic) {
                    ((TextView)view.findViewById(R.id.pinyin)).setVisibility(View.GONE);
                }else {
                    spannableString = item.getSpannableTranslatePinYin();
                    // without a translation the reading goes into the translate view
                    if (!item.getTranslate().equals(fragment.learn_lang)) {
                        textView = (TextView) view.findViewById(R.id.pinyin);
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (spannableString.toString().contains(mContext.getString(R.string.masculine))) {
                        String search = mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                                spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }else {
                                spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }
                        }
                    }
                    if (spannableString.toString().contains(mContext.getString(R.string.feminine))) {
                        String search = mContext.getString(R.string.feminine).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                                spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }else {
                                spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }
                        }
                    }
                    // Formal markers in the reading use 0.8 whatever the language.
                    if (spannableString.toString().contains(mContext.getString(R.string.formal))) {
                        String search = mContext.getString(R.string.formal).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                        }
                    }
                    if (spannableString.toString().contains(mContext.getString(R.string.informal))) {
                        String search = mContext.getString(R.string.informal).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            if(fragment.learn_lang.equals("ar")|| fragment.learn_lang.equals("he") || fragment.learn_lang.equals("fa")){
                                spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }else {
                                spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    textView.setText(spannableString);
                }
            }

            // Buttons are reset from the recording files on disk, then the main row is shown
            // alone.
            resetAllButtons(item,mContext);

            View main_row=view.findViewById(R.id.main_row);
            View speaker_row=view.findViewById(R.id.speaker_row);
            View recorder_row=view.findViewById(R.id.recorder_row);
            main_row.setVisibility(View.VISIBLE);
            speaker_row.setVisibility(View.INVISIBLE);
            recorder_row.setVisibility(View.INVISIBLE);

            // Favourite button: hidden in suggest mode; shown when unlocked by the adapter, by the
            // term, or when opened with iap_type 1; hidden otherwise.
            if(fragment.isSuggest()) {
                main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
            }else if(unlock||item.isUnlock()||(open&&SharedClass.iap_type==1)){
                main_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
                ImageView img = (ImageView) (main_row.findViewById(R.id.mid_btn)).findViewById(R.id.icon);
                // In the favourites list the button is hidden, yet it still gets the all-languages
                // listener.
                if (fav) {
                    main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                    main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    main_row.findViewById(R.id.mid_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // fragment is checked again because the click can arrive after the
                                // fragment reference changes.
                                if(fragment==null) return;
                                fragment.hideCardSelector();
                                fragment.hideKeyboard();
                                fragment.stopPlayAll();
                                // The tag is the list index set in instantiateItem.
                                int pos = (int) v.getTag();
                                final String[] languages = mContext.getResources().getStringArray(R.array.array_language);
                                // The global favourite toggles across every entry of
                                // array_language; the child at index 2 of the button is tinted as
                                // its icon.
                                if (SharedClass.helper.isGlobalFavourite(getItem(pos).getId(), languages.length)) {
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.earth2, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                    for (int i = 0; i < languages.length; i++) {
                                        // Removing keeps the favourite for the current learn_lang,
                                        // so the term stays in the list being shown; adding covers
                                        // every language.
                                        if (!languages[i].equals(fragment.learn_lang))
                                            SharedClass.helper.deleteFav(getItem(pos).getId(), languages[i]);

                                    }
                                    fragment.outputToSnackbar(mContext.getString(R.string.all_language_remove));
                                    SharedClass.sendTrackerEvent(mContext,"Button action","Remove favorite from all languages",getItem(pos).getId());
                                } else {
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.earth2, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                    for (int i = 0; i < languages.length; i++) {
                                        SharedClass.helper.addFav(getItem(pos),languages[i]);
                                    }
                                    fragment.outputToSnackbar( mContext.getString(R.string.all_language_add));
                                    SharedClass.sendTrackerEvent(mContext,"Button action","Add favorite to all languages",getItem(pos).getId());
                                }
                            } catch (Exception e) {
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                } else {
                    // Fav Actions
                    if (SharedClass.helper.isFavourite(item.getId(), fragment.learn_lang))
                        SharedClass.setTint(mContext, img, R.drawable.favorite_added, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                    else SharedClass.setTint(mContext, img, R.drawable.favorite, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);

                    // Per-language toggle: the stored state is read on each tap, so the icon
                    // follows the store rather than a cached flag; adding also sends a message to
                    // animateHandler2.
                    main_row.findViewById(R.id.mid_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(fragment==null) return;
                                fragment.hideCardSelector();
                                fragment.hideKeyboard();
                                fragment.stopPlayAll();
                                // The tag is the list index set in instantiateItem.
                                int pos = (int) v.getTag();
                                if (SharedClass.helper.isFavourite(getItem(pos).getId(), fragment.learn_lang)) {
                                    //remove from fav
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.favorite, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                    SharedClass.helper.deleteFav(getItem(pos).getId(), fragment.learn_lang);
                                } else {
                                    //add to fav
                                    fragment.animateHandler2.sendMessage(new Message());
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.favorite_added, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                    SharedClass.helper.addFav(getItem(pos), fragment.learn_lang);
                                }
                            } catch (Exception e) {
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                }
            }else{
                // Locked terms in a normal list get no favourite button.
                main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes only the view; the term's view reference is not changed here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Unlocks every term: open is set at once, while the per-term open calls run on a new thread,
     * so isOpen may still read false on terms just after this returns. Ad state is enabled and its
     * readiness and height cleared.
     */
    public void openUnlock(){
        open=true;
        if(terms!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(Term item:terms) {
                        if(item!=null) item.open();
                    }
                }
            }).start();
        }
        showAds=true;
        ads_ready=false;
        ads_h=0;
    }
    /**
     * Unlocks only terms whose scenario is in the list; open is left as it was, so other locked
     * terms stay locked.
     */
    public void openUnlock(ArrayList<String> scenarioList){
        if(terms!=null){
            // The list is stored only when terms exist. The background loop reads the argument, so
            // a later call that swaps the field does not change the list this loop tests against.
            this.scenarioList=scenarioList;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(Term item:terms) {
                        if(item!=null&&scenarioList.contains(item.getScenario())) item.open();
                    }
                }
            }).start();
        }
        // Ad state changes even when terms is null.
        showAds=true;
        ads_ready=false;
        ads_h=0;
    }

    public boolean getOpen(){
        return this.open;
    }

    public void setShowAds(boolean show_ads){
        this.showAds=show_ads;
    }
    public boolean getShowAds(){
        return this.showAds;
    }
    /**
     * Ends a recording for the given term: cancels the record task, stops and releases the
     * recorder, clears isRecording, starts the upload and restores the record buttons on the
     * term's page. The fragment is read at the start, so it must be set.
     */
    public void afterRecord(Term tm){
        //stop recording
        if (fragment.recordTask != null && !fragment.recordTask.isCancelled())
            fragment.recordTask.cancel(true);
        if(fragment.recorder!=null){
            try {
                fragment.recorder.stop();
            }catch(RuntimeException e){
                // stopped before anything was recorded
                SharedClass.appendLog(e);
            }
            // The recorder is released whether or not stop threw.
            fragment.recorder.release();
            fragment.recorder=null;
        }
        // Cleared even when no recorder existed, so later clicks do not call afterRecord again.
        fragment.isRecording=false;
        // startUpload is called whenever this point is reached, with or without a recorder.
        if(fragment!=null)fragment.startUpload(tm);
        // The record icon is tinted as recorded without checking the file.
        if(tm.getView()!=null) {
            ImageView mic_icon = tm.getView().findViewById(R.id.main_row).findViewById(R.id.left_btn).findViewById(R.id.icon);

            SharedClass.setTint(mContext, mic_icon, R.drawable.record, R.color.recorder_color,R.color.recorder_color,R.color.recorder_color,false);

            final View recorder_row = tm.getView().findViewById(R.id.recorder_row);
            // The replay button and its spacer are shown on the assumption that a recording now
            // exists.
            recorder_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
            recorder_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
            View btn = recorder_row.findViewById(R.id.left_btn);
            ImageView img = btn.findViewById(R.id.icon);
            img.setVisibility(View.VISIBLE);
            CircleView c = btn.findViewById(R.id.circle);
            c.setSquare(false);
            c.clearArc();
            // The second ring on the record button is hidden and cleared.
            c = btn.findViewById(R.id.circle2);
            c.setVisibility(View.GONE);
            c.clearArc();
        }
    }
    
    /**
     * Restores icons and clears progress rings on every button of the term's page; the replay
     * button and the record icon colour follow whether a recording file exists at the current or
     * the old path. Any exception is swallowed.
     */
    public static void resetAllButtons(Term tm, Context context){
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
                        recordFile = new File(tm.getRecordFilePathOld());
                    }
                    // Recorded: replay button and spacer shown, record icon in recorder_color. Not
                    // recorded: both hidden, icon in basic_img_color.
                    if (recordFile.exists()) {
                        recorder_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
                        recorder_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
                        SharedClass.setTint(context, img, R.drawable.record, R.color.recorder_color, R.color.recorder_color, R.color.recorder_color, false);
                    } else {
                        recorder_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                        recorder_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                        SharedClass.setTint(context, img, R.drawable.record, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color,false);
                    }
                } catch (Exception e) {
                    // If the file check throws, the replay button is hidden but its spacer is left
                    // as it was.
                    SharedClass.appendLog(e);
                    recorder_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    SharedClass.setTint(context, img, R.drawable.record, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color,false);
                }
                // The main row record icon is shown again in case recording had hidden it.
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
                // The second ring is hidden but not cleared here.
                c = btn.findViewById(R.id.circle2);
                c.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    /**
     * Empties the list in place, which is the caller's list; in the favourites list the first
     * entry is kept.
     */
    public void clearList(){
        if(terms!=null && !fav){
            terms.clear();
        }else if(terms!=null){
            //keep the first item in the list
            while(terms.size()>1){
                // Removing index 1 repeatedly keeps element 0. Example: 4 items need 3 removals.
                terms.remove(1);
            }
        }
    }
    /**
     * Releases all terms on a background thread, then drops the list and the Activity reference.
     * After it finishes getCount returns 0, ads_handler ignores messages, and the caller's list is
     * empty.
     */
    public void clearTerm(){
        if(terms!=null){
            new Thread(new Runnable() {
                public void run() {
                    while(terms.size()>0){
                        // Each removed term has its players released and its view references set
                        // to null; null entries are skipped.
                        Term tm = terms.remove(0);
                        if(tm==null)continue;
                        SharedClass.appendLog("clearTerm "+tm.getId());
                        tm.release(mContext);
                        tm.setChildView(null);
                        tm.setView(null);
                    }
                    // terms is nulled only after the loop, so the list stays readable while it
                    // empties.
                    terms.clear();
                    terms=null;
                    mContext=null;
                }
            }).start();
        }
    }
    public void clearAll(){
        // With fragment null every click handler returns early, and pauseAll and handleSoundClick
        // do nothing.
        fragment=null;
        adView=null;
        // Slide animators are cancelled first, then the card animators, each in its own try.
        stopAllPanelAnimation();
        if(show_animation!=null){
            try{if(show_animation.isRunning() || show_animation.isStarted()){
                show_animation.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation2!=null){
            try{if(show_animation2.isRunning() || show_animation2.isStarted()){
                show_animation2.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation3!=null){
            try{if(show_animation3.isRunning() || show_animation3.isStarted()){
                show_animation3.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation!=null){
            try{if(hide_animation.isRunning() || hide_animation.isStarted()){
                hide_animation.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation2!=null){
            try{if(hide_animation2.isRunning() || hide_animation2.isStarted()){
                hide_animation2.cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation3!=null){
            try{if(hide_animation3.isRunning() || hide_animation3.isStarted()){
                hide_animation3.cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        // Dropping the animators lets them be rebuilt from current sizes on the next use.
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
     * Replaces the first slot with a suggested term and gives it position 0; does nothing when the
     * list was cleared.
     */
    public void updateSuggest(Term tm){
        if(terms!=null){
            tm.setPosition(0);
            terms.set(0,tm);
        }
    }
    /**
     * Expands a card: the top area shrinks from its collapsed height to four tenths of card_h
     * while the panel grows by the same amount, the ad fades out if laid out, and the details fade
     * in. Running card animators are cancelled first.
     */
    public void showCard(final View animate_v){

        if (show_animation!=null) {
            try{if(show_animation.isRunning() || show_animation.isStarted()){
                show_animation.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
            // Only this animator is dropped, so it is rebuilt below with a start height that
            // reflects the current ad state.
            show_animation=null;
        }
        if(show_animation2!=null){
            try{if(show_animation2.isRunning() || show_animation2.isStarted()){
                show_animation2.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation3!=null){
            try{if(show_animation3.isRunning() || show_animation3.isStarted()){
                show_animation3.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation!=null){
            try{if(hide_animation.isRunning() || hide_animation.isStarted()){
                hide_animation.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation2!=null){
            try{if(hide_animation2.isRunning() || hide_animation2.isStarted()){
                hide_animation2.cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation3!=null){
            try{if(hide_animation3.isRunning() || hide_animation3.isStarted()){
                hide_animation3.cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }

        

        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
        if(show_animation==null){
            int start_h=0;   
            // Example: card_h 900 starts at 600, or at 900 - 450 = 450 with an ad ready and
            // bottom_h2 450, and ends at 360.
            start_h=(int)(card_h*ratio_top/(ratio_top+ratio_bottom));
            if(showAds && ads_ready) start_h=card_h-bottom_h2;
            // height2 is an adapter property whose setter is empty; the update listener below
            // applies each value to the page instead.
            show_animation = ObjectAnimator.ofInt(TermCardAdapter.this,"height2",new int[]{
            start_h,

            (int)(card_h*ratio_top_expand/(ratio_top_expand+ratio_bottom_expand))
            
            });
        }
        // Play-all stretches the expansion to 650 ms.
        if(fragment.playing_all){
            show_animation.setDuration((int)(animate_time*1.3f));
        }else{
            show_animation.setDuration(animate_time);
        }

        show_animation.removeAllListeners();
        show_animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                
                if(animate_v==null)return;
                
                try{
                    LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
                    layoutParams.height = (int) animation.getAnimatedValue("height2");
                    layoutParams.weight=0f;
                    animate_v.findViewById(R.id.top_area).setLayoutParams(layoutParams);
                    
                    RelativeLayout.LayoutParams p =(RelativeLayout.LayoutParams)animate_v.findViewById(R.id.panel).getLayoutParams();
                    // Panel height = panel_h + default collapsed top height - animated top height.
                    // Example: panel_h 354, collapsed 600 and animated 360 give 594.
                    int top_h=panel_h+(int)(card_h*ratio_top/(ratio_top+ratio_bottom));

                    p.height = top_h-(int) animation.getAnimatedValue("height2");
                    
                    animate_v.findViewById(R.id.panel).setLayoutParams(p);
                }catch(Exception e){}
            }
        });

        show_animation.start();

        


        // The ad fades 1 to 0 and is set GONE at the end, only when an ad has been laid out.
        if(showAds && ads_ready){
            if(show_animation3==null){
                show_animation3 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{1,0});
            }
            
            if(fragment.playing_all){
                show_animation3.setDuration((int)(animate_time*1.3f));
            }else{
                show_animation3.setDuration(animate_time);
            }
            show_animation3.setTarget(animate_v.findViewById(R.id.adView));
            show_animation3.removeAllListeners();
            show_animation3.addListener(new Animator.AnimatorListener() {
                public void onAnimationEnd(Animator animation) {
                    animate_v.findViewById(R.id.adView).setVisibility(View.GONE);
                }
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationStart(Animator animation) {}
            });
            show_animation3.start();
        }


        // The details area fades 0 to 1 and becomes visible as the fade starts.
        if(show_animation2==null){
            show_animation2 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{0,1});
        }
        
        if(fragment.playing_all){
            show_animation2.setDuration((int)(animate_time*1.3f));
        }else{
            show_animation2.setDuration(animate_time);
        }
        show_animation2.setTarget(animate_v.findViewById(R.id.details_area));

        show_animation2.removeAllListeners();
        show_animation2.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                animate_v.findViewById(R.id.details_area).setVisibility(View.VISIBLE);
            }
            public void onAnimationCancel(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationEnd(Animator animation) {}
        });
        show_animation2.start();
       
    }
    /**
     * Collapses a card: the top area animates from its current height back to the collapsed
     * height, the panel shrinks to match, the ad fades back in if ready, and the details fade out.
     */
    public void hideCard(final View animate_v){
        // Reads the view's tag; the card tap that calls this returns early for untagged copies.
        Term open_target = getItem((int)(animate_v.getTag()));
        
        if(show_animation!=null){
            try{if(show_animation.isRunning() || show_animation.isStarted()){
                show_animation.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation2!=null){
            try{if(show_animation2.isRunning() || show_animation2.isStarted()){
                show_animation2.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(show_animation3!=null){
            try{if(show_animation3.isRunning() || show_animation3.isStarted()){
                show_animation3.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation!=null){
            try{if(hide_animation.isRunning() || hide_animation.isStarted()){
                hide_animation.cancel();
            }}catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
            // Dropped so the animator is rebuilt below from the card's current top height.
            hide_animation=null;
        }
        if(hide_animation2!=null){
            try{if(hide_animation2.isRunning() || hide_animation2.isStarted()){
                hide_animation2.cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }
        if(hide_animation3!=null){
            try{if(hide_animation3.isRunning() || hide_animation3.isStarted()){
                hide_animation3.cancel();}
            }catch(Exception ignore){}
            catch(NoSuchMethodError ignore){}
        }

        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)animate_v.findViewById(R.id.top_area).getLayoutParams();
        if(hide_animation==null){

            int start_h=0;
            // Collapsed target: two thirds of card_h, or card_h - bottom_h2 once an ad is laid
            // out.
            start_h=(int)(card_h*ratio_top/(ratio_top+ratio_bottom));
            if(showAds && ads_ready){
                start_h=card_h-bottom_h2;
            }
            hide_animation = ObjectAnimator.ofInt(TermCardAdapter.this,"height2",new int[]{
            layoutParams.height,
            start_h
            });
            hide_animation.setDuration(animate_time);
        }

        hide_animation.removeAllListeners();
        hide_animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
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
                // Same rule as in showCard, so with the default target the panel ends back at
                // panel_h. Example: animated 600 gives panel_h.
                p.height = panel_h+(int)(card_h*ratio_top/(ratio_top+ratio_bottom))-(int) animation.getAnimatedValue("height2");
                animate_v.findViewById(R.id.panel).setLayoutParams(p);

            }
        });
        hide_animation.start();


        // The ad container fades 0 to 1 and is shown as the fade starts.
        if(showAds && ads_ready){

            if(hide_animation3==null){
                hide_animation3 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{0,1});
                hide_animation3.setDuration(animate_time);
            }
            hide_animation3.setTarget(animate_v.findViewById(R.id.adView));

            hide_animation3.removeAllListeners();
            hide_animation3.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    animate_v.findViewById(R.id.adView).setVisibility(View.VISIBLE);
                }
                public void onAnimationCancel(Animator animation) {}
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationEnd(Animator animation) {}
            });
            hide_animation3.start();
        }
        // The details area fades 1 to 0 and is set GONE at the end.
        if(hide_animation2==null){
            hide_animation2 = ObjectAnimator.ofFloat(TermCardAdapter.this,"alpha",new float[]{1,0});
            hide_animation2.setDuration(animate_time);
        }

        hide_animation2.setTarget(animate_v.findViewById(R.id.details_area));


        hide_animation2.removeAllListeners();
        hide_animation2.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                animate_v.findViewById(R.id.details_area).setVisibility(View.GONE);

                //add ad
                if(showAds && !ads_ready && adView!=null){
                    // An ad that arrived while the card was expanded is placed once the card has
                    // collapsed; addAdView returns early while details are visible, and they are
                    // GONE by this point.
                    addAdView(adView, open_target);
                }
            }
            public void onAnimationCancel(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationStart(Animator animation) {}
        });
        hide_animation2.start();
      
      
    }

    /**
     * Resets a card the pager moves away from. Animations are cancelled first so none of them
     * keeps changing views that are reset below. Then recording is finished, playback is released
     * and the card is put back to its main row. Expects fragment to be set: fragment.recorder is
     * read without a null check, though that read sits inside a try.
     */
    public void leaveCard(final Term term){
        // Recording start times on the fragment are zeroed only when the fragment is present.
        if(fragment!=null){
            fragment.record_start = 0;
            fragment.last_record_start = 0;
        }
        stopAllPanelAnimation();
        if(show_animation!=null) {
            try {
                // Each cancel sits in its own try, so one failing animator does not stop
                // the others from being cancelled; failures are ignored.
                if (show_animation.isRunning() || show_animation.isStarted())
                    show_animation.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(show_animation2!=null) {
            try {
                if (show_animation2.isRunning() || show_animation2.isStarted())
                    show_animation2.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(show_animation3!=null) {
            try {
                if (show_animation3.isRunning() || show_animation3.isStarted())
                    show_animation3.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(hide_animation!=null) {
            try {
                if (hide_animation.isRunning() || hide_animation.isStarted())
                    hide_animation.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(hide_animation2!=null) {
            try {
                if (hide_animation2.isRunning() || hide_animation2.isStarted())
                    hide_animation2.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(hide_animation3!=null) {
            try {
                if (hide_animation3.isRunning() || hide_animation3.isStarted())
                    hide_animation3.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        // Recording is finished, and its upload started, for the card being left.
        try {
            if (fragment.recorder != null) {
                afterRecord(term);
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        // The recording player is released entirely rather than paused.
        try {
            if (fragment.record_player != null) {
                fragment.record_player.release();
                fragment.record_player = null;
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        // Players are paused before they are released below.
        if(term.getMP(false)!=null) {
            if(term.getMP(false).isPlaying())term.getMP(false).pause();
            SharedClass.appendLog("close");
        }
        if(term.getMP(true)!=null) {
            if(term.getMP(true).isPlaying()) term.getMP(true).pause();
            SharedClass.appendLog("close slow");
        }
        // The term's players are released; instantiateItem calls initMP again when a page for the
        // term is built.
        term.releasePlayers(mContext);
        // Leaving a card drops any pending ad; the next card needs addAdView again.
        adView =null;
        showAds=false;
        // Rows and heights are reset only when the term still has a bound page.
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
    /**
     * Collapses a page at once, without animation: heights from the cached sizes, details hidden,
     * and the ad container either shown (ad laid out) or emptied and hidden.
     */
    private void resetCard(Term term){
        if(term.getView()==null){
            return;
        }
        // Sizes are left untouched until the first layout has measured the card.
        if(card_h>0&&panel_h>0){
            RelativeLayout.LayoutParams paramsP=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.panel).getLayoutParams();
            paramsP.height = panel_h;
            term.getView().findViewById(R.id.panel).setLayoutParams(paramsP);
            RelativeLayout.LayoutParams paramsCA=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.card_holder).getLayoutParams();
            paramsCA.height = card_h;
            term.getView().findViewById(R.id.card_holder).setLayoutParams(paramsCA);
            LinearLayout.LayoutParams paramsTop=(LinearLayout.LayoutParams)term.getView().findViewById(R.id.top_area).getLayoutParams();
            paramsTop.height=(int)(card_h*ratio_top/(ratio_top+ratio_bottom));
            paramsTop.weight=0;
            term.getView().findViewById(R.id.top_area).setLayoutParams(paramsTop);
            LinearLayout.LayoutParams paramsBottom=(LinearLayout.LayoutParams)term.getView().findViewById(R.id.bottom_area).getLayoutParams();
            paramsBottom.height= bottom_h;
            term.getView().findViewById(R.id.bottom_area).setLayoutParams(paramsBottom);
        }
        term.getView().findViewById(R.id.panel).setVisibility(View.VISIBLE);
        term.getView().findViewById(R.id.details_area).setVisibility(View.GONE);

        // An ad stays only when ads are on, an ad view is held and it has been laid out.
        if (showAds && adView != null && ads_ready) {
            term.getView().findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            // Otherwise the container goes back to wrap_content and its children are removed.
            RelativeLayout.LayoutParams paramsAdR=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.adView).getLayoutParams();
            paramsAdR.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            term.getView().findViewById(R.id.adView).setLayoutParams(paramsAdR);

            term.getView().findViewById(R.id.adView).setVisibility(View.GONE);
            ((ViewGroup) term.getView().findViewById(R.id.adView)).removeAllViews();
        }
    }
    /**
     * Cancels each slide animator that exists and is running or started; errors are ignored per
     * animator. cancel also delivers onAnimationCancel and onAnimationEnd to the attached
     * listeners, so their row resets run now.
     */
    private void stopAllPanelAnimation(){
        if(panel_view_show_animation!=null) {
            try {
                if (panel_view_show_animation.isRunning() || panel_view_show_animation.isStarted())
                    panel_view_show_animation.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_show_animation!=null) {
            try {
                if (panel_show_animation.isRunning() || panel_show_animation.isStarted())
                    panel_show_animation.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_show_animation2!=null) {
            try {
                if (panel_show_animation2.isRunning() || panel_show_animation2.isStarted())
                    panel_show_animation2.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_view_hide_animation!=null) {
            try {
                if (panel_view_hide_animation.isRunning() || panel_view_hide_animation.isStarted())
                    panel_view_hide_animation.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_hide_animation!=null) {
            try {
                if (panel_hide_animation.isRunning() || panel_hide_animation.isStarted())
                    panel_hide_animation.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
        if(panel_hide_animation2!=null) {
            try {
                if (panel_hide_animation2.isRunning() || panel_hide_animation2.isStarted())
                    panel_hide_animation2.cancel();
            }catch (Exception | NoSuchMethodError e){

            }
        }
    }

    /**
     * Stops everything for fragment.opened_term, which need not be the clicked card: finishes
     * recording, pauses the recording, slow and normal players, and resets that term's buttons.
     * Returns quietly when there is no fragment or opened term.
     */
    private void pauseAll(){
        if(fragment==null){
            return;
        }
        if(fragment.opened_term==null){
            return;
        }
        try {
            // Recording is finished through afterRecord, which also starts its upload.
            if(fragment.isRecording){
                afterRecord(fragment.opened_term);
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        try {
            if(fragment.record_player != null&&fragment.record_player.isPlaying()) {
                fragment.record_player.pause();
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        try {
            if(fragment.opened_term.getMP(true) != null&&fragment.opened_term.getMP(true).isPlaying()) {
                fragment.opened_term.getMP(true).pause();
            }
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
        if(fragment.opened_term.getMP(false) != null&&fragment.opened_term.getMP(false).isPlaying()) {
            fragment.opened_term.getMP(false).pause();
        }
        // Buttons are reset last, after every player is paused.
        resetAllButtons(fragment.opened_term,mContext);
    }

    /**
     * Plays the term at normal speed with NormalCompleteListener, which continues play-all.
     * Returns without playing when the fragment is gone.
     */
    public void handleSoundClick(Term term){
        if(fragment==null){
            return;
        }
        SharedClass.sendTrackerEvent(mContext,"Tapping action", "Read Current Selected Phrase",term.getId());
        // With a bound view the speaker icon is hidden and its ring drawn through progressHandler;
        // without one the sound plays with no display.
        if(term.getView()!=null) {
            View speaker_row=term.getView().findViewById(R.id.speaker_row);
            CircleView normal_circle = (CircleView) speaker_row.findViewById(R.id.right_btn).findViewById(R.id.circle);
            ImageView normal_icon = (ImageView) speaker_row.findViewById(R.id.right_btn).findViewById(R.id.icon);
            normal_icon.setVisibility(View.INVISIBLE);
            // A square circle stands in for the hidden icon while the sound plays;
            // NormalCompleteListener turns it round again.
            normal_circle.setSquare(true);
            term.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(fragment, term), normal_circle,fragment.progressHandler);

        }else{
            term.playSound(mContext, SharedClass.sound_speed, new NormalCompleteListener(fragment, term));
        }
    }
    /**
     * Refreshes the record and favourite buttons of a term's page from the files and the
     * favourites store, without touching text or layout; hides the ad container for pro users.
     */
    public void updateStatus(final Term term){
        if(fragment==null){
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
                // Recorded: replay button shown and record icon in recorder_color; otherwise both
                // changed back.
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
            // The record icon is shown again in case recording had hidden it.
            left_btn.findViewById(R.id.icon).setVisibility(View.VISIBLE);

            // Suggest mode hides the favourite button as updateCard does.
            if(fragment.isSuggest()){
                main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
            }else{
                // Locked terms keep their favourite button as it is.
                if(!unlock&&!term.isUnlock()) {

                }else{
                    ImageView fav_icon = (ImageView) main_row.findViewById(R.id.mid_btn).findViewById(R.id.icon);
                    // The favourites list hides the button; otherwise its icon follows the stored
                    // state for learn_lang.
                    if (fav) {
                        main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                        main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    } else {
                        if (SharedClass.helper.isFavourite(term.getId(), fragment.learn_lang)) {
                            SharedClass.setTint(mContext,fav_icon, R.drawable.favorite_added, R.color.orange_color
                                    , R.color.orange_color, R.color.orange_color, false);

                        } else {
                            SharedClass.setTint(mContext,fav_icon, R.drawable.favorite, R.color.basic_img_color
                                    , R.color.basic_img_color, R.color.basic_img_color, false);
                        }
                    }
                }
            }
            // Pro users get the ad container hidden on every refresh.
            if(SharedClass.pro){
                term.getView().findViewById(R.id.adView).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Drops the pending ad and, on the term's page, hides the ad container, unbinds its drawables
     * and returns it to wrap_content. ads_ready is left as it is.
     */
    public void hideAdView(Term term){
        adView=null;
        showAds = false;
        ads_h=0;
        if (term.getView() != null) {
            term.getView().findViewById(R.id.adView).setVisibility(View.GONE);
            SharedClass.unbindDrawables(term.getView().findViewById(R.id.adView));

            // Height goes back to wrap_content so a later ad measures from scratch.
            RelativeLayout.LayoutParams paramsAd=(RelativeLayout.LayoutParams)term.getView().findViewById(R.id.adView).getLayoutParams();
            paramsAd.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            term.getView().findViewById(R.id.adView).setLayoutParams(paramsAd);
        }
    }
    /**
     * Must run on a thread with a Looper, before addAdView stages a native ad, since that path
     * sends to ads_handler. Each call replaces the handler.
     */
    public void initHandler(){

        // moves the loaded ad view from the temporary holder into the card's ad container
        ads_handler= new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ignores messages after clearTerm, with no page view, or with no pending ad.
                if(mContext==null){
                    return;
                }
                if(msg.obj==null){
                    return;
                }
                if(adView==null){
                    return;
                }

                try {
                    SharedClass.appendLog("!adView2 h="+adView.getHeight());
                    SharedClass.appendLog("!!call_to_action h="+adView.findViewById(R.id.call_to_action).getHeight());
                    // The ad's measured height replaces the estimate from the layout pass and sets
                    // the wrapper slot height below.
                    ads_h=adView.getHeight();
                    // The body is stretched to fill its parent before the move.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)adView.findViewById(R.id.body).getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    adView.findViewById(R.id.body).setLayoutParams(layoutParams);

                    // Both containers must exist on the page; the ad leaves the staging holder and
                    // is put into a vertical wrapper with a thin strip above it.
                    if(((View)msg.obj).findViewById(R.id.adView_temp)!=null&&((View)msg.obj).findViewById(R.id.adView)!=null) {
                        ((ViewGroup) ((View) msg.obj).findViewById(R.id.adView_temp)).removeAllViews();
                        // A view can have only one parent, so the ad is detached from its current
                        // one before it is added again.
                        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeAllViews();

                        LinearLayout wrapper = new LinearLayout(mContext);
                        wrapper.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout strip = new LinearLayout(mContext);
                        strip.setOrientation(LinearLayout.VERTICAL);

                        // The strip is a top-to-bottom gradient from background_color4 to
                        // setting_border_color with square corners.
                        int[] strip_colors = new int[2];
                        strip_colors[0] = ContextCompat.getColor(mContext, R.color.background_color4);
                        strip_colors[1] = ContextCompat.getColor(mContext, R.color.setting_border_color);
                        GradientDrawable strip_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, strip_colors);
                        strip_background.setCornerRadius(0);
                        strip.setBackground(strip_background);
                        wrapper.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.content_margin_half_small)));
                        // The ad slot is exactly ads_h high, the height just measured.
                        LinearLayout.LayoutParams paramsAdView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ads_h);
                        wrapper.addView(adView, paramsAdView);
                        FrameLayout.LayoutParams wrapper_params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        // The wrapper sits at the bottom centre of the adView container.
                        wrapper_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        ((ViewGroup) ((View) msg.obj).findViewById(R.id.adView)).addView(wrapper, wrapper_params);
                    }
                    SharedClass.appendLog("Compare " + ads_h + " " + bottom_h);
                    // The reveal runs only while the card is collapsed; an expanded card gets it
                    // later through hideCard calling addAdView.
                    if (((View) msg.obj).findViewById(R.id.details_area).getVisibility() != View.VISIBLE) {
                        showAds((View) msg.obj);
                    }

                }catch (Exception e){
                    SharedClass.appendLog(e);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Attaches an ad to a term's page after a tracking event and a reset of ad state. A banner
     * AdView goes straight into the card if it fits; any other view is staged invisibly in
     * adView_temp, measured on the next layout and moved into place by ads_handler. Nothing is
     * placed while the term has no view or its details are visible, but the ad is kept for
     * hideCard.
     */
    public void addAdView(ViewGroup adView, Term term) {
        // Tracking labels differ by iap_type; a favourites page sends none unless it is a search
        // page.
        if (SharedClass.iap_type==1) {
            if (fragment.isSearch()) {
                SharedClass.sendTrackerEvent(mContext, "New model", "Search page", "Show native");
            } else if (!fav) {
                SharedClass.sendTrackerEvent(mContext, "New model", "Scenario page", "Show native");
            }
        } else {
            if (fragment.isSearch()) {
                SharedClass.sendTrackerEvent(mContext, "Current model", "Search page", "Show native");
            } else if (!fav) {
                SharedClass.sendTrackerEvent(mContext, "Current model", "Scenario page", "Show native");
            }
        }

        // The previous ad is detached from its parent before being replaced.
        if (this.adView!=null&&this.adView.getParent()!=null) {
            ((ViewGroup)this.adView.getParent()).removeView(this.adView);
        }
        this.adView = adView;

        // ads_ready goes false until showAds lays the new ad out.
        showAds = true;
        ads_ready = false;
        ads_h = 0;

        // Without a bound view the ad is only stored.
        if (term.getView()==null) {
            return;
        }
        View v = term.getView();

        // An expanded card defers placement to hideCard.
        if (v.findViewById(R.id.details_area).getVisibility()==View.VISIBLE) {
            return;
        }

        // Banner ads from the AdView type take the direct path; everything else is treated as a
        // native layout.
        if (adView instanceof AdView) {
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Banner slot: half the main row plus a content margin plus 100 dp. Example: main row
            // 120 px, margin 16 px and density 2 give 60 + 16 + 200 = 276.
            int h = (int)( (v.findViewById(R.id.main_row).getHeight()/2.f + mContext.getResources().getDimension(R.dimen.content_margin)+(scale) * 100));
            // A slot larger than the room under the card drops the banner, yet ads_ready becomes
            // true, so collapsed heights then use card_h - bottom_h2.
            if (h>bottom_h2) {
                this.adView = null;
                ads_ready = true;
                return;
            }

            // bottom_h2 becomes the banner slot, so with card_h 900 the collapsed top area is 900
            // - 276 = 624.
            bottom_h2 = h;

            // The banner is anchored to the bottom centre of the ad container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM|Gravity.CENTER;
            ((ViewGroup) v.findViewById(R.id.adView)).addView(adView, params);
            adView.setVisibility(View.VISIBLE);

            showAds(v);
        } else {
            // Native ads get half the card as their room.
            bottom_h2 = (int)(card_h/2.f);
            // Staging needs an adView_temp holder on the page; without one nothing more happens.
            if (v.findViewById(R.id.adView_temp)!=null) {
                ((ViewGroup) v.findViewById(R.id.adView_temp)).removeAllViews();
                // The body wraps its content while it is measured here; ads_handler switches it to
                // match_parent later.
                FrameLayout.LayoutParams body_params = (FrameLayout.LayoutParams)this.adView.findViewById(R.id.body).getLayoutParams();
                body_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.adView.findViewById(R.id.body).setLayoutParams(body_params);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) v.findViewById(R.id.adView_temp)).addView(this.adView, params);

                // Without a content section the header gets a small top padding.
                if (this.adView.findViewById(R.id.content).getVisibility()==View.GONE) {
                    this.adView.findViewById(R.id.header_wrapper).setPadding(this.adView.findViewById(R.id.header_wrapper).getPaddingLeft(), (int)(mContext.getResources().getDimension(R.dimen.content_margin_half_small)),this.adView.findViewById(R.id.header_wrapper).getPaddingRight(), this.adView.findViewById(R.id.header_wrapper).getPaddingBottom());
                }
                // The ad container stays invisible until showAds fades it in.
                term.getView().findViewById(R.id.adView).setVisibility(View.INVISIBLE);



                // The layout pass that follows gives the staged ad its measured sizes.
                v.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // Removed first so the callback runs once.
                                try {
                                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } catch (NoSuchMethodError | Exception e) {
                                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }


                                // The ad may have been dropped by leaveCard or hideAdView before
                                // layout ran.
                                if (TermCardAdapter.this.adView==null) {
                                    return;
                                }

                                if (v==null) {
                                    return;
                                }


                                try {
                                    // The call-to-action column is stretched to at least the
                                    // content column's height.
                                    if (TermCardAdapter.this.adView.findViewById(R.id.call_to_action_wrapper).getHeight() < TermCardAdapter.this.adView.findViewById(R.id.content_wrapper).getHeight()) {
                                        LinearLayout.LayoutParams call_params = (LinearLayout.LayoutParams) TermCardAdapter.this.adView.findViewById(R.id.call_to_action_wrapper).getLayoutParams();
                                        call_params.height = TermCardAdapter.this.adView.findViewById(R.id.content_wrapper).getHeight();
                                        TermCardAdapter.this.adView.findViewById(R.id.call_to_action_wrapper).setLayoutParams(call_params);
                                    }

                                    // Image area: a plain image is scaled to the ad width keeping
                                    // its proportions; otherwise the first MediaView of either ads
                                    // library is sized.
                                    if (TermCardAdapter.this.adView.findViewById(R.id.img_area).getVisibility() == View.VISIBLE) {
                                        if (TermCardAdapter.this.adView.findViewById(R.id.img).getVisibility() == View.VISIBLE) {
                                            FrameLayout.LayoutParams params_img = (FrameLayout.LayoutParams) TermCardAdapter.this.adView.findViewById(R.id.img).getLayoutParams();

                                            Bitmap bitmap = ((BitmapDrawable) (((ImageView) TermCardAdapter.this.adView.findViewById(R.id.img)).getDrawable())).getBitmap();

                                            SharedClass.appendLog("HHHHH " + bitmap.getHeight());
                                            SharedClass.appendLog("HHHHH " + (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight()));

                                            // Example: ad width 1000 and a 500 x 400 bitmap give
                                            // 1000 / 500 * 400 = 800.
                                            params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());

                                            // crop the image so it fits below the main row
                                            if (params_img.height > (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                // The cap is bottom_h2 minus half the main row minus
                                                // half a content margin. Example: 450 - 60 - 8 =
                                                // 382, so the 800 height becomes 382.
                                                params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));

                                                // The bitmap is cropped from its top to at most the
                                                // cap in bitmap rows: min(382, 400) = 382 rows of
                                                // the 500 x 400 example.
                                                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                                                        0,
                                                        0,
                                                        bitmap.getWidth(),
                                                        (int) Math.min((bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half)), bitmap.getHeight()
                                                        )
                                                );

                                                // The cropped bitmap replaces the original only when
                                                // the original is taller than the cap.
                                                if (bitmap.getHeight() > (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                    ((ImageView) TermCardAdapter.this.adView.findViewById(R.id.img)).setImageBitmap(croppedBitmap);
                                                }
                                            }

                                            TermCardAdapter.this.adView.findViewById(R.id.img).setLayoutParams(params_img);
                                            // ads_h keeps the uncapped scaled height, 800 in the
                                            // example; ads_handler then replaces it with the ad's
                                            // measured height.
                                            ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());
                                        } else {
                                            for (int m = 0; m < ((ViewGroup) TermCardAdapter.this.adView.findViewById(R.id.img_area)).getChildCount(); m++) {
                                                View child = ((ViewGroup) TermCardAdapter.this.adView.findViewById(R.id.img_area)).getChildAt(m);
                                                // The plain image view is skipped; the loop stops at
                                                // the first MediaView it meets.
                                                if (child.getId() == R.id.img) {
                                                    continue;
                                                }

                                                // A MediaView of the first library has no bitmap to
                                                // read, so its height comes from the width alone.
                                                if (child instanceof MediaView) {
                                                    FrameLayout.LayoutParams params_img = (FrameLayout.LayoutParams) child.getLayoutParams();

                                                    SharedClass.appendLog("HHHHH " + child.getHeight());

                                                    // Height = width / 1.72 under the same cap. Example:
                                                    // width 1000 gives 581.
                                                    params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72);

                                                    if (params_img.height > (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                        params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));
                                                    }

                                                    child.setLayoutParams(params_img);
                                                    child.setVisibility(View.VISIBLE);
                                                    ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72f);
                                                    break;
                                                } else if (child instanceof com.google.android.gms.ads.nativead.MediaView) {
                                                    FrameLayout.LayoutParams params_img = (FrameLayout.LayoutParams) child.getLayoutParams();

                                                    // A MediaView with no children keeps its layout
                                                    // params and is only made visible.
                                                    if (((com.google.android.gms.ads.nativead.MediaView) child).getChildCount() > 0) {
                                                        View child_child = ((com.google.android.gms.ads.nativead.MediaView) child).getChildAt(0);

                                                        // When the first child is an ImageView its bitmap
                                                        // sets the height as for the plain image; FIT_XY
                                                        // with adjusted bounds makes the cropped bitmap fill
                                                        // it.
                                                        if (child_child instanceof ImageView) {
                                                            Bitmap bitmap = ((BitmapDrawable) (((ImageView) child_child).getDrawable())).getBitmap();

                                                            SharedClass.appendLog("HHHHH " + bitmap.getHeight());
                                                            SharedClass.appendLog("HHHHH " + (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight()));

                                                            params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());

                                                            if (params_img.height > (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                                params_img.height = (int) (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half));

                                                                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                                                                        0,
                                                                        0,
                                                                        bitmap.getWidth(),
                                                                        (int) Math.min((bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half)), bitmap.getHeight()
                                                                        )
                                                                );
                                                                ((ImageView) child_child).setAdjustViewBounds(true);
                                                                ((ImageView) child_child).setScaleType(ImageView.ScaleType.FIT_XY);

                                                                if (bitmap.getHeight() > (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
                                                                    ((ImageView) child_child).setImageBitmap(croppedBitmap);
                                                                }
                                                            }
                                                            child.setLayoutParams(params_img);
                                                            ads_h = (int) (1.f * TermCardAdapter.this.adView.getWidth() / (bitmap.getWidth()) * bitmap.getHeight());
                                                        } else {
                                                            SharedClass.appendLog("HHHHH " + child.getHeight());

                                                            // A non-image child falls back to width / 1.72 under
                                                            // the cap.
                                                            params_img.height = (int) (1.f * TermCardAdapter.this.adView.getWidth() / 1.72);

                                                            if (params_img.height > (bottom_h2 - v.findViewById(R.id.main_row).getHeight() / 2.f - mContext.getResources().getDimension(R.dimen.content_margin_half))) {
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

                                        // The background controller takes the header's measured
                                        // height and is shown.
                                        RelativeLayout.LayoutParams bg_params = (RelativeLayout.LayoutParams) TermCardAdapter.this.adView.findViewById(R.id.bg_controller_container).getLayoutParams();
                                        bg_params.height = TermCardAdapter.this.adView.findViewById(R.id.header_wrapper).getHeight();
                                        TermCardAdapter.this.adView.findViewById(R.id.bg_controller_container).setLayoutParams(bg_params);
                                        TermCardAdapter.this.adView.findViewById(R.id.bg_controller_container).setVisibility(View.VISIBLE);
                                    }

                                    // The page view goes to ads_handler, which moves the ad from
                                    // the staging holder into the card.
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

    /**
     * Reveals the ad on a collapsed card: cancels card animators, animates the top area from its
     * current height to card_h - bottom_h2 (or the default two thirds when ads are off) while the
     * panel follows, fades the ad container in, and marks ads_ready.
     */
    public void showAds(View v) {

        if (show_animation != null) {
            try {
                if (show_animation.isRunning() || show_animation.isStarted()) {
                    show_animation.cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (show_animation2 != null) {
            try {
                if (show_animation2.isRunning() || show_animation2.isStarted()) {
                    show_animation2.cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (show_animation3 != null) {
            try {
                if (show_animation3.isRunning() || show_animation3.isStarted()) {
                    show_animation3.cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (hide_animation != null) {
            try {
                if (hide_animation.isRunning() || hide_animation.isStarted()) {
                    hide_animation.cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
            // Dropped so it is rebuilt below from the current top height.
            hide_animation = null;
        }
        if (hide_animation2 != null) {
            try {
                if (hide_animation2.isRunning() || hide_animation2.isStarted()) {
                    hide_animation2.cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }
        if (hide_animation3 != null) {
            try {
                if (hide_animation3.isRunning() || hide_animation3.isStarted()) {
                    hide_animation3.cancel();
                }
            } catch (Exception | NoSuchMethodError e) {

            }
        }

        SharedClass.appendLog("show ads "+ads_h+" "+v.findViewById(R.id.bottom_area).getHeight());

        LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
        if (hide_animation == null) {
            int ori_h = card_h;
            int t_h = (int)((ori_h * ratio_top) / (ratio_top + ratio_bottom));

            // Example: card_h 900 and bottom_h2 450 give a target of 450; with ads off it is 600.
            final int h = showAds?ori_h - bottom_h2:t_h;
            hide_animation = ObjectAnimator.ofInt(TermCardAdapter.this, "height2", params_2.height, h);
            hide_animation.setDuration(animate_time);
        }

        hide_animation.removeAllListeners();

        // The panel height follows the same rule as in showCard and hideCard.
        hide_animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (v==null) {
                    return;
                }

                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.findViewById(R.id.top_area).getLayoutParams();
                    params.height = (int) animation.getAnimatedValue("height2");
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
        hide_animation.start();

        // The fade runs only with ads on, but ads_ready is set either way.
        if (showAds) {

            if (hide_animation3 == null) {
                hide_animation3 = ObjectAnimator.ofFloat(TermCardAdapter.this, "alpha", 0, 1);
                hide_animation3.setDuration(animate_time);
            }
            hide_animation3.setTarget(v.findViewById(R.id.adView));
            hide_animation3.removeAllListeners();
            hide_animation3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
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
            hide_animation3.start();
        }

        // Set at once rather than when the animation ends, so a card expanded during the reveal
        // already uses the ad-adjusted collapsed height.
        ads_ready = true;
    }

    /**
     * ObjectAnimator on the adapter needs a setter for the height2 property; it is empty because
     * each animator's update listener resizes the target view itself.
     */
    private void setHeight2(int t_h) {
    }

    /**
     * Pages are their own keys, as instantiateItem returns the page view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object == view);
    }

    /**
     * Completion listener for normal-speed playback: restores the speaker button and either
     * advances play-all or gives up audio focus.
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
            // Speaker row right button: icon shown again and progress ring cleared, when the page
            // still exists.
            if (term.getView()!=null) {
                View s = term.getView().findViewById(R.id.speaker_row);
                if (s!=null) {
                    View rb = s.findViewById(R.id.right_btn);
                    ((ImageView) rb.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
                    ((CircleView) rb.findViewById(R.id.circle)).setSquare(false);
                    ((CircleView) rb.findViewById(R.id.circle)).clearArc();
                }
            }
            // Without a fragment there is no play-all to continue and no focus to release.
            if (lf==null) {
                return;
            }
            // During play-all the next list index goes to playAllHandler as next_pos; outside
            // play-all audio focus is released.
            if (lf.playing_all) {
                if (term != null) {
                    int nextPos = term.getPosition();
                    // Positions outside 0 to count - 1 end play-all by releasing focus.
                    if (nextPos>=getTermCount()) {
                        fragment.releaseAudioFocus();
                        return;
                    }
                    if (nextPos<0) {
                        fragment.releaseAudioFocus();
                        return;
                    }
                    SharedClass.appendLog("Complete "+nextPos);
                    if (lf.playAllHandler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // Example: a term at position 2 of 5 sends next_pos 3.
                        b.putInt("next_pos", nextPos + 1);
                        SharedClass.appendLog("Complete "+nextPos+" Next "+(nextPos + 1));
                        msg.setData(b);
                        lf.playAllHandler.sendMessage(msg);
                    }
                }
            } else {
                // The fragment was checked above, so this test repeats it.
                if (lf!=null) {
                    lf.releaseAudioFocus();
                }
            }
        }
    }
}
