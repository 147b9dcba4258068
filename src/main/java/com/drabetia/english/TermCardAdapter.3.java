package com.drabetia.english;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TermCardAdapter extends PagerAdapter {
    ArrayList<String> scenarioList;

    private ArrayList<Term> terms;
    private Activity mContext;
    private LearnerFragment f;
    private boolean open;
    private boolean unlock;
    private boolean showAds;
    private boolean ads_ready=false;
    private int ads_h=0;
    private boolean fav;

    /**
     * Refreshes the page view already attached to a term. It does nothing when the term has no
     * view yet. Its steps are the lock state, styled term, translation and reading text, then the
     * button rows. It can run again on the same view, so every visibility is set explicitly in
     * both directions.
     */
    private void updateCard(Term item){
        if(item.getView()!=null) {
            View view=item.getView();

            // The card counts as locked only when all four flags are false: adapter unlock,
            // adapter open, term open and term unlock. A locked card hides the overflow menu and
            // shows the pro flag instead.
            if(!unlock && !open && !item.isOpen() && !item.isUnlock()){
                view.findViewById(R.id.btn_overflow).setVisibility(View.GONE);
                view.findViewById(R.id.pro_flag).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.btn_overflow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.pro_flag).setVisibility(View.GONE);
            }

            //change gender color
            SpannableString spannableString=item.getSpannableTerm();
            TextView textView=(TextView)view.findViewById(R.id.term_english);
            // The plain contains check skips compiling a pattern when the label is absent.
            if(spannableString.toString().contains(mContext.getString(R.string.masculine))){
                // Only parentheses are escaped, so the label can be matched as a literal such as
                // "(m)". Any other regex metacharacter in a translated label would still be read
                // as regex syntax.
                String search = mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                // find() is called once, so only the first occurrence of each label is styled.
                if(m.find()){
                    // The label keeps the view's current RGB at alpha 127, about half opacity. For
                    // example, a text color of 0xFF333333 becomes 0x7F333333.
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    // Arabic, Hebrew and Farsi labels shrink to 75% of the text size, and all
                    // other languages to 80%. The term side checks preferred_lang, while the
                    // translation and reading sides check learn_lang.
                    if(f.preferred_lang.equals("ar") || f.preferred_lang.equals("he") || f.preferred_lang.equals("fa")){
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
                    if(f.preferred_lang.equals("ar")|| f.preferred_lang.equals("he") || f.preferred_lang.equals("fa")){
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
                    if(f.preferred_lang.equals("ar")|| f.preferred_lang.equals("he") || f.preferred_lang.equals("fa")){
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
                    if(f.preferred_lang.equals("ar")|| f.preferred_lang.equals("he") || f.preferred_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }
            ((TextView)view.findViewById(R.id.term_english)).setText(spannableString);

            //change gender color
            spannableString=item.getSpannableTranslate();
            // textView now points at the translate view, so translation labels take their faded
            // color from that view.
            textView=(TextView)view.findViewById(R.id.translate);
            if(spannableString.toString().contains(mContext.getString(R.string.masculine))){
                String search = mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)");
                Matcher m =  Pattern.compile(search).matcher(spannableString);
                if(m.find()){
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(127,Color.red(textView.getCurrentTextColor()),Color.green(textView.getCurrentTextColor()),Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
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
                    if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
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
                    if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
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
                    if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
                        spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }else {
                        spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                    }
                }
            }

            // The translate view is written only when getTranslate() differs from learn_lang.
            // Otherwise it keeps whatever text it had before.
            if(!item.getTranslate().equals(f.learn_lang)) ((TextView)view.findViewById(R.id.translate)).setText(spannableString);

            // The reading row is hidden when the reading is empty or equals learn_lang.
            if(item.getTranslatePinYin().equals(f.learn_lang) || item.getTranslatePinYin().equals("")){
                ((TextView)view.findViewById(R.id.pinyin)).setVisibility(View.GONE);
            }else{
                // The reading is also hidden when a real translation exists, the language has a
                // reading form, and phonetics are switched off globally.
                if((!item.getTranslate().equals(f.learn_lang)&&!item.getTranslate().equals("")) && SharedClass.hasReading(f.learn_lang) && !SharedClass.show_phonetic) {
                    ((TextView)view.findViewById(R.id.pinyin)).setVisibility(View.GONE);
                }else {
                    spannableString = item.getSpannableTranslatePinYin();
                    // without a translation the reading goes into the translate view
                    if (!item.getTranslate().equals(f.learn_lang)) {
                        // textView is retargeted to the pinyin view only in this branch. Otherwise
                        // it still points at the translate view, and the reading text at the end
                        // of this block is written there.
                        textView = (TextView) view.findViewById(R.id.pinyin);
                        textView.setVisibility(View.VISIBLE);
                    }
                    // The reading's labels take their color from whichever view textView currently
                    // points at.
                    if (spannableString.toString().contains(mContext.getString(R.string.masculine))) {
                        String search = mContext.getString(R.string.masculine).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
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
                            if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
                                spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }else {
                                spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }
                        }
                    }
                    if (spannableString.toString().contains(mContext.getString(R.string.formal))) {
                        String search = mContext.getString(R.string.formal).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            // Formal labels in the reading always use 80% size, whatever the
                            // language.
                            spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                        }
                    }
                    if (spannableString.toString().contains(mContext.getString(R.string.informal))) {
                        String search = mContext.getString(R.string.informal).replace("(","\\(").replace(")","\\)");
                        Matcher m = Pattern.compile(search).matcher(spannableString);
                        if (m.find()) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.argb(127, Color.red(textView.getCurrentTextColor()), Color.green(textView.getCurrentTextColor()), Color.blue(textView.getCurrentTextColor()))), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            if(f.learn_lang.equals("ar")|| f.learn_lang.equals("he") || f.learn_lang.equals("fa")){
                                spannableString.setSpan(new RelativeSizeSpan(.75f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span the Word
                            }else {
                                spannableString.setSpan(new RelativeSizeSpan(.8f), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    // The target is either the pinyin view or the translate view, as chosen above.
                    textView.setText(spannableString);
                }
            }

            // Buttons are reset before the rows are rearranged, so leftover state from a previous
            // term on this view does not carry over.
            resetAllButtons(item,mContext);

            View main_row=view.findViewById(R.id.main_row);
            View speaker_row=view.findViewById(R.id.speaker_row);
            View recorder_row=view.findViewById(R.id.recorder_row);
            // Speaker and recorder rows are made INVISIBLE rather than GONE, so they keep their
            // layout space. The card height stays the same when the rows are swapped.
            main_row.setVisibility(View.VISIBLE);
            speaker_row.setVisibility(View.INVISIBLE);
            recorder_row.setVisibility(View.INVISIBLE);

            // Suggest mode always hides the middle button, whatever the unlock state.
            if(f.isSuggest()) {
                main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
            }else if(unlock||item.isUnlock()||(open&&SharedClass.iap_type==1)){
                main_row.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.VISIBLE);
                ImageView img = (ImageView) (main_row.findViewById(R.id.mid_btn)).findViewById(R.id.icon);
                // In fav mode the spacer and middle button are hidden, but a listener that toggles
                // favourites across all languages is still attached.
                if (fav) {
                    main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                    main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
                    main_row.findViewById(R.id.mid_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // f is checked again because the click can arrive after the
                                // fragment reference changes.
                                if(f==null) return;
                                f.hideCardSelector();
                                f.hideKeyboard();
                                f.stopPlayAll();
                                // The button's tag must hold the page position as an Integer. A
                                // missing or different tag throws, and the catch below logs it.
                                int pos = (int) v.getTag();
                                // The language array length serves as the count for the
                                // global-favourite check.
                                final String[] possibleNumbers = mContext.getResources().getStringArray(R.array.array_language);
                                if (SharedClass.helper.isGlobalFavourite(getItem(pos).getId(), possibleNumbers.length)) {
                                    // Child index 2 of the button is taken as its icon ImageView.
                                    // This relies on the button layout's child order.
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.earth2, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                    // Removal skips learn_lang, so the favourite in the current
                                    // language is kept while all the others are deleted.
                                    for (int i = 0; i < possibleNumbers.length; i++) {
                                        if (!possibleNumbers[i].equals(f.learn_lang))
                                            SharedClass.helper.deleteFav(getItem(pos).getId(), possibleNumbers[i]);

                                    }
                                    f.outputToSnackbar(mContext.getString(R.string.all_language_remove));
                                    SharedClass.sendTrackerEvent(mContext,"Button action","Remove favorite from all languages",getItem(pos).getId());
                                } else {
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.earth2, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                    // Adding goes through every language, including learn_lang.
                                    for (int i = 0; i < possibleNumbers.length; i++) {
                                        SharedClass.helper.addFav(getItem(pos),possibleNumbers[i]);
                                    }
                                    f.outputToSnackbar( mContext.getString(R.string.all_language_add));
                                    SharedClass.sendTrackerEvent(mContext,"Button action","Add favorite to all languages",getItem(pos).getId());
                                }
                            } catch (Exception e) {
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                } else {
                    // Fav Actions
                    if (SharedClass.helper.isFavourite(item.getId(), f.learn_lang))
                        SharedClass.setTint(mContext, img, R.drawable.favorite_added, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                    else SharedClass.setTint(mContext, img, R.drawable.favorite, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);

                    main_row.findViewById(R.id.mid_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(f==null) return;
                                f.hideCardSelector();
                                f.hideKeyboard();
                                f.stopPlayAll();
                                int pos = (int) v.getTag();
                                // Favourite state is read again from storage on each click, so the
                                // button toggles against stored data rather than the icon.
                                if (SharedClass.helper.isFavourite(getItem(pos).getId(), f.learn_lang)) {
                                    //remove from fav
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.favorite, R.color.basic_img_color, R.color.basic_img_color, R.color.basic_img_color, false);
                                    SharedClass.helper.deleteFav(getItem(pos).getId(), f.learn_lang);
                                } else {
                                    //add to fav
                                    f.animateHandler2.sendMessage(new Message());
                                    SharedClass.setTint(mContext, (ImageView) (((ViewGroup) v).getChildAt(2)), R.drawable.favorite_added, R.color.orange_color, R.color.orange_color, R.color.orange_color, false);
                                    SharedClass.helper.addFav(getItem(pos), f.learn_lang);
                                }
                            } catch (Exception e) {
                                SharedClass.appendLog(e);
                            }
                        }
                    });
                }
            }else{
                main_row.findViewById(R.id.spacer).setVisibility(View.GONE);
                main_row.findViewById(R.id.mid_btn).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that was added for this page, so removing it detaches the page.
        container.removeView((View) object);
    }

    /**
     * Opens every term. The open flag and the ad state change immediately. The term.open() calls
     * run on a background thread, so a refresh right after this call may still see terms whose
     * isOpen() is false. Note that updateCard also checks the adapter's open flag.
     */
    public void openUnlock(){
        open=true;
        if(terms!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(Term item:terms) {
                        // Null entries in the list are skipped.
                        if(item!=null) item.open();
                    }
                }
            }).start();
        }
        // Ad state is reset, so the ad has to become ready again and its height is measured again.
        showAds=true;
        ads_ready=false;
        ads_h=0;
    }
    /**
     * Opens only the terms whose scenario is in the given list. Unlike the overload above, this
     * one leaves the open flag unchanged.
     */
    public void openUnlock(ArrayList<String> scenarioList){
        if(terms!=null){
            // The list is stored only when terms exist. The background loop reads this field, not
            // the argument, so a later call can swap the list while the loop runs.
            this.scenarioList=scenarioList;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(Term item:terms) {
                        // Membership is tested with equals on the scenario value. A null list
                        // throws inside the thread.
                        if(item!=null&&TermCardAdapter.this.scenarioList.contains(item.getScenario())) item.open();
                    }
                }
            }).start();
        }
        // The ad state is reset even when terms is null.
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
}
