package com.drabetia.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SharedClass {
    public static int tap_count = 0;

    public static float[] sound_speed_values={-20f,-15f,0f,10f,20f};
    public static int sound_speed_index=2;
    public static float sound_speed=1f;
    public static int font_size_index=1;
    public static int like_app=0;
    public static boolean feedback_send=false;
    public static boolean rated=false;
    public static boolean show_phonetic=false;
    public static boolean auto_play=true;
    public static boolean parent_control=false;
    public static boolean hide_row=false;
    public static boolean long_press=false;
    public static int max_scenario_click=4;

    public static int share_col_count=2;




    /* GET SETTING PREFERENCE LANGUAGE */
    public static ArrayList<String> getPreferredLanguageList(Context context){
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);

        String preflang_arr1=prefs.getString("preferred_lang_list","");

        String[] temp;
        ArrayList<String>prefLang;
        //if empty load language code from array
        if(preflang_arr1!=null && !preflang_arr1.equals("")) {
            temp = preflang_arr1.split("\\|");
            prefLang=new  ArrayList<String>(Arrays.asList(temp));

            // A saved list shorter than 32 entries predates some languages; the resource array
            // matching its length (19, 20, 22, else 32) supplies the candidates to append, so
            // existing order is kept and only absent codes go at the end.
            if(prefLang.size()<32) { //saved list may lack languages, add the missing ones

                String[] langList = context.getResources().getStringArray(R.array.array_preferred_language_32);
                // The thresholds pick the smallest array that is not shorter than the saved list:
                // a list of 18 uses the 19 array, 19 uses 20, 20 or 21 uses 22, and 22 to 31 uses
                // the full 32 array.
                if(temp.length <19) langList = context.getResources().getStringArray(R.array.array_preferred_language_19);
                else if(temp.length <20) langList = context.getResources().getStringArray(R.array.array_preferred_language_20);
                else if(temp.length <22) langList = context.getResources().getStringArray(R.array.array_preferred_language_22);


                for(String lang:langList){
                    boolean hasLang=false;

                    for(String rec:prefLang){
                        // Saved lists may hold bare "es" or "en"; these count as "es_ES" and
                        // "en_US" so the regional form is not appended next to its bare code,
                        // which is later rewritten to the same value.
                        if(rec.equalsIgnoreCase(lang)
                                || (rec.equals("es") &&lang.equals("es_ES"))
                                ||( rec.equals("en")&&lang.equals("en_US")) ){ //already in the list

                            hasLang=true;
                            break;
                        }

                    }
                    // The contains check also stops an array entry from being added twice if the
                    // resource array itself repeats a code.
                    if(!hasLang && !prefLang.contains(lang)) {
                        prefLang.add(lang);
                    }
                }
            }
        }else{

            // No saved list yet: start from the default array, drop the learning language and put
            // the current preferred language first; this list is returned as is, without the
            // bare-code rewrite below.
            String[] langList = context.getResources().getStringArray(R.array.array_preferred_language);
            prefLang=new  ArrayList<String>(Arrays.asList(langList));

            //for first set, remove learn language
            String learn_lang=getLearnLanguageSetting(context);
            // When the learning language has no reading, both regional variants of its family are
            // removed, so a learner of "zh_Hans" also loses "zh_Hant" from the choices; any other
            // code is removed only by exact match.
            if(!SharedClass.hasReading(learn_lang) ) {
                if (learn_lang.startsWith("zh")) {
                    prefLang.remove("zh_Hans");
                    prefLang.remove("zh_Hant");
                } else if (learn_lang.startsWith("es")) {
                    prefLang.remove("es_ES");
                    prefLang.remove("es_LA");
                } else if (learn_lang.startsWith("en")) {
                    prefLang.remove("en_US");
                    prefLang.remove("en_GB");
                } else
                    prefLang.remove(learn_lang);
            }

            //MOVE CURRENT PREFERRED LANGUAGE TO FIRST

            String milang=getPreferredLanguageSetting(context);
            // Moving the current choice to index 0 happens only on first load; a saved list keeps
            // the order the user stored.
            if(prefLang.contains(milang)) {
                prefLang.remove(milang);
                prefLang.add(0, milang);
            }

            return  prefLang;
        }

        //replace bare language codes with their default region
        for(int ai=0;ai<prefLang.size();ai++){
            if(prefLang.get(ai).equals("es")) {
                prefLang.set(ai,"es_ES");

            }
            else  if(prefLang.get(ai).equals("en"))
            {
                prefLang.set(ai,"en_US");

            }
        }


        //for all load, remove learn language
        String learn_lang=getLearnLanguageSetting(context);
        // Applied on every load of a saved list, since the learning language may have changed
        // after the list was stored; the stored preference itself is not rewritten here.
        if(!SharedClass.hasReading(learn_lang) ) {
            if (learn_lang.startsWith("zh")) {
                prefLang.remove("zh_Hans");
                prefLang.remove("zh_Hant");
            } else if (learn_lang.startsWith("es")) {
                prefLang.remove("es_ES");
                prefLang.remove("es_LA");
            } else if (learn_lang.startsWith("en")) {
                prefLang.remove("en_US");
                prefLang.remove("en_GB");
            } else
                prefLang.remove(learn_lang);
        }

        return prefLang;


    }

    /**
     * Stores the list joined with "|", the separator the getter splits on, so entries must not
     * contain "|". An empty list returns without writing, leaving any older saved list in place.
     */
    public static void setPreferredLanguageList(Context context, ArrayList<String> list) {
        if(list.size()==0) return;
        String listLan=list.get(0);
        for(int i=1;i<list.size();i++){
            listLan+="|"+list.get(i);
        }
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("preferred_lang_list",listLan);
        editor.commit();
    }

    /**
     * Returns the saved learning languages with any code from the extra-language array appended
     * when it is absent (case-insensitive), or the default array when nothing is saved. The merged
     * result is not written back.
     */
    public static ArrayList<String> getLearnLanguagelist(Context c) {
        ArrayList<String> learnList;
        String[] temp;
        SharedPreferences prefs1=PreferenceManager.getDefaultSharedPreferences(c);

        String preflang_arr1=prefs1.getString("learn_lang_list","");
        //if empty load language code from array
        if(preflang_arr1!=null && !preflang_arr1.equals("")) {

            //add extra language

            temp = preflang_arr1.split("\\|");

            String[] subLang = c.getResources().getStringArray(R.array.array_language_extra);
            nextExtra:
            for(String sLan:subLang){
                for(String svLang:temp)         {

                    if(svLang.equalsIgnoreCase(sLan)){

                        // The labelled continue skips to the next extra language as soon as a
                        // saved entry matches, so only absent extras are appended.
                        continue nextExtra;

                    }
                }
                preflang_arr1=preflang_arr1+"|"+sLan;

            }

            // Re-split so that temp includes the appended extras.
            temp = preflang_arr1.split("\\|");
        }else{
            temp=c.getResources().getStringArray(R.array.array_language);
        }
        SharedClass.appendLog("get list "+temp.length);

        learnList=new  ArrayList<String>(Arrays.asList(temp));
        return learnList;

    }

    /**
     * Same "|" format and empty-list rule as setPreferredLanguageList.
     */
    public static void setLearnLanguageList(Context context, ArrayList<String> list) {
        if(list.size()==0) return;
        String listLan=list.get(0);
        for(int i=1;i<list.size();i++){
            listLan+="|"+list.get(i);
        }
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("learn_lang_list",listLan);
        editor.commit();
    }

    /* Calculation of scenario click*/
    public static void addClickedScenario(Context c, String message){
        tap_count++;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("tap_count",tap_count);
        editor.commit();


    }
    public  static  void setMaxClickScenario(Context c, int val){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        // The key spelling "max_scearnio" is what is stored, so reads must use the same spelling.
        editor.putInt("max_scearnio",val);
        editor.commit();
        max_scenario_click=val;

    }
    public static void setLikeApp(Context c, int likeApp) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("like_app",likeApp);
        editor.commit();
        like_app=likeApp;
    }
    public static void setFeedback(Context c, boolean send) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("feedback_send",send);
        editor.commit();
        feedback_send=send;
    }
    public static void setShowPhonetic(Context c, boolean show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("show_phonetic",show);
        editor.commit();
        show_phonetic=show;
    }
    public static void setAutoPlay(Context c, boolean show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("auto_play",show);
        editor.commit();
        auto_play=show;
    }

    public static void setParentControl(Context c, boolean val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("parent_control",val);
        editor.commit();
        parent_control=val;

    }
    public static void setRated(Context c, boolean rated) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("rated",rated);
        editor.commit();
        SharedClass.rated=rated;

    }
    /**
     * val indexes sound_speed_values and must be 0 to 4; anything else throws
     * ArrayIndexOutOfBoundsException after the preference has already been committed.
     */
    public static void setSoundSpeedPreference(Context c, int val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("speed",val);
        editor.commit();
        sound_speed_index=val;
        sound_speed=sound_speed_values[val];

    }

    public static int getFontSizePreference(Context c) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        font_size_index=sharedPreferences.getInt("font_size",1);
        return font_size_index;

    }

    public static void setFontSizePreference(Context c, int val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("font_size",val);
        editor.commit();
        font_size_index=val;

    }
    /**
     * Turning row hiding on also forces auto play on, in the same commit, so the stored pair never
     * has hide_row true with auto_play false through this setter.
     */
    public static void setHideRowPreference(Context c, boolean val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("hide_row",val);
        if(val && !SharedClass.auto_play){
            editor. putBoolean("auto_play",true);
            auto_play=true;
        }
        editor.commit();
        hide_row=val;

    }
    public static void setLongPressPreference(Context c, boolean val ){

        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean("long_press",val);
        editor.commit();
        long_press=val;

    }

    //Clear backstack
    public static void clearBackStack(FragmentManager fm){
        // The bound is evaluated each pass while entries are popped, and uses <=, so the loop
        // makes one pop attempt more than the number of passes it would need on a fixed count;
        // popBackStackImmediate on an empty stack just returns false.
        for (int i = 0; i <= fm.getBackStackEntryCount(); ++i) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Screen size is detected by inflating the "large" layout; the result relies on that layout
     * resolving for the current configuration, and any inflation failure counts as not large. The
     * display metrics read here are not used.
     */
    public static boolean isLargeScreen(Activity context) {
        if(context==null) return false;
        DisplayMetrics metricsB = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metricsB);

        try {
            if(context.getLayoutInflater().inflate(R.layout.large, null)!=null) return true;
        } catch (Exception e) {return  false;}
        return  false;
    }
    public static boolean isExtraLargeScreen(Activity context) {
        if(context==null) return false;
        DisplayMetrics metricsB = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metricsB);

        try {
            if(context.getLayoutInflater().inflate(R.layout.large2, null)!=null) return true;
        } catch (Exception e) {return  false;}
        return  false;
    }
    public static boolean isLandscape(Context c) {
        if(c==null) return false;
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }
    public static String twitPage="";
    public static String fbPage="";
    public static String twitAppPage="";
    public static String fbAppPage="";
    public static String instagram_page="";

    /**
     * "No" records a dislike, marks feedback as sent and opens the feedback dialog; "Yes" records
     * a like, resets rated to false and opens the rate prompt; "Not sure" only logs the event.
     */
    public static void openRateDialog(final Activity a){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(a.getResources().getString(R.string.rate_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendTrackerEvent(a,"Track rating","Don't like this app",tap_count+"" );

                dialog.dismiss();
                setLikeApp(a,-1);
                setFeedback(a, true);
                openFeedbackDialog(a);

            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                sendTrackerEvent(a,"Track rating","Like this app",tap_count+"" );

                dialog.dismiss();

                setLikeApp(a,1);
                setRated(a,false);
                openLikeDialog(a);

            }
        });
        builder.setNeutralButton(a.getResources().getString(R.string.not_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendTrackerEvent(a,"Track rating","No sure like this app or not",tap_count+"" );

                dialog.dismiss();

            }
        });


        builder.create().show();

    }
    public static void openLikeDialog(final Activity a){
        openLikeDialog(a,0);

    }

    /**
     * With tag 1, both buttons also call onBackPressed after handling, closing the calling screen;
     * the one-argument form passes 0 and leaves it open.
     */
    public static void openLikeDialog(final Activity a, final int tag){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(""+a.getString(R.string.rate_result));
        builder.setMessage(a.getResources().getString(R.string.like_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(a instanceof Setting) sendTrackerEvent(a,"Track rating","Tap later via Settings",tap_count+"" );
                else sendTrackerEvent(a,"Track rating","Tap later in Scenario",tap_count+"" );


                dialog.dismiss();
                if(tag==1) a.onBackPressed();

            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(a instanceof Setting) sendTrackerEvent(a,"Track rating","Go app store via Settings",tap_count+"" );
                else sendTrackerEvent(a,"Track rating","Go app store in Scenario",tap_count+"" );


                dialog.dismiss();
                // rated is committed before leaving for the store, so it is stored even if the
                // store cannot be opened.
                setRated(a, true);
                routeToAppStore(a);
                if(tag==1) a.onBackPressed();

            }
        });


        builder.create().show();
    }
    public static void openFeedbackDialog(final Activity a){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(R.string.feedback_dialog_title);
        builder.setMessage(a.getResources().getString(R.string.feedback_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(a instanceof Setting) sendTrackerEvent(a,"Track rating","No feedback via Settings",tap_count+"" );
                else sendTrackerEvent(a,"Track rating","No feedback in Scenario",tap_count+"" );

                dialog.dismiss();

            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(a instanceof Setting) sendTrackerEvent(a,"Track rating","Send feedback via Settings",tap_count+"" );
                else sendTrackerEvent(a,"Track rating","Send feedback in Scenario",tap_count+"" );

                dialog.dismiss();


                sendFeedback(a);

            }
        });

        builder.create().show();

    }
    /**
     * Builds the follow dialog from a custom layout: the layout's own title, spacer and message
     * are hidden, and the four buttons are added to wrapper_content in the order Instagram,
     * Twitter, Facebook, OK. Returns the dialog already shown.
     */
    public static Dialog openPromoteDialog(final Activity a) {
        DisplayMetrics metricsB = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metricsB);
        float ratio=a.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.center_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setView(view);


        builder.setTitle(R.string.category_promote_title);
        builder.setMessage(R.string.category_promote_msg);
        //customize UI
        view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, (int) a.getResources().getDimension(R.dimen.content_margin));
        ViewGroup contentLayout = (ViewGroup) view.findViewById(R.id.wrapper_content);
        // The dialog is created before the buttons so their click handlers can dismiss it.
        final AlertDialog alertDialog = builder.create();
        Button btnUser = (Button) inflater.inflate(R.layout.btn,null,false);
        btnUser.setText(R.string.follow_instagram);
        btnUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(a,"Track social","Follow us on Instagram",tap_count+"" );

                try {
                    if(isExist(a.getString(R.string.instagram_name),a)){
                        //to open instagram user page
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page.replace("www.instagram.com/","www.instagram.com/_u/")));
                        intent.setPackage(a.getString(R.string.instagram_name));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(intent);
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page));
                        a.startActivity(i);
                    }
                } catch (Exception e) {

                }
            }
        });
        contentLayout.addView(btnUser);

        Button btnTwit = (Button) inflater.inflate(R.layout.btn,null,false);
        btnTwit.setText(R.string.follow_twitter);
        btnTwit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(a,"Track social","Follow us on Twitter",tap_count+"" );

                if(isExist(a.getString(R.string.twit_name),a)) {


                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitAppPage));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(i);
                    } catch (Exception e) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitPage));
                        a.startActivity(i);
                    }
                }
                else{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitPage));
                    a.startActivity(i);
                }




            }
        });
        contentLayout.addView(btnTwit);

        Button btnFB = (Button) inflater.inflate(R.layout.btn,null,false);
        btnFB.setText(R.string.like_fb);
        btnFB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(a,"Track social","Fan us on Facebook",tap_count+"" );

                if(isExist(a.getString(R.string.fb_package),a)) {


                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fbAppPage));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(i);
                    } catch (Exception e) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPage));
                        a.startActivity(i);
                    }
                }
                else{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPage));
                    a.startActivity(i);
                }

            }
        });
        contentLayout.addView(btnFB);

        Button btnOk = (Button) inflater.inflate(R.layout.btn,null,false);
        btnOk.setText(R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        contentLayout.addView(btnOk);



        alertDialog.show();

        return alertDialog;

    }
    public static  void openCloseDialog(final Activity a){

        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.center_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setView(view);
        view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(R.string.exit_msg);
        builder.setNegativeButton(a.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                a.finish();

            }
        });

        builder.create().show();

    }
    /**
     * Maps each share option to the package used to handle it; options whose app is missing are
     * left out, and options with no app check map to their own name. Large screens set
     * share_col_count to 3, and it is never set back to 2 here.
     */
    public static HashMap<String,String> getShareList(Activity context,boolean useClipboard){
        if(isLargeScreen(context))
            share_col_count=3;
        String[] sharingArray = context.getResources().getStringArray(R.array.sharing_array);
        HashMap<String,String> modArr=new HashMap<>();
        for(int i=0; i<sharingArray.length;i++){

            if(sharingArray[i].equals("twitter")) {
                //FILTER EXISTING TWITTER
                if (isExist(context.getString(R.string.twit_name), context)) {
                    modArr.put(sharingArray[i],context.getString(R.string.twit_name));
                }
            }else   if(sharingArray[i].equals("weibo")) {
                //FILTER EXISTING weibo
                if (isExist(context.getString(R.string.weibo_name), context)) {
                    modArr.put(sharingArray[i],context.getString(R.string.weibo_name));
                }
            }
            else   if(sharingArray[i].equals("message")) {
                //only on devices that can send SMS
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    PackageManager pm = context.getPackageManager();

                    // The number and body are placeholders used only to ask which apps handle an
                    // SMS intent; nothing is sent.
                    Uri uri = Uri.parse("smsto:" + "1234");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "test");

                    List activities = pm.queryIntentActivities(intent, 0);

                    if (activities.size() > 0) {
                        // The first matching activity's package is used; the order depends on the
                        // package manager result.
                        modArr.put(sharingArray[i], ((ResolveInfo)activities.get(0)).activityInfo.packageName);
                    }

                }
            }
            else   if(sharingArray[i].equals("mail")) {
                //only if a mail app is installed
                Intent gmailIntent = new Intent(Intent.ACTION_SENDTO);
                gmailIntent.setType("text/plain");
                gmailIntent.setData(Uri.parse("mailto:"));
                List<ResolveInfo> mailActivities=context.getPackageManager().queryIntentActivities(gmailIntent, 0);
                if (mailActivities.size() > 0) {
                    modArr.put(sharingArray[i], ((ResolveInfo)mailActivities.get(0)).activityInfo.packageName);
                }
            }

            else   if(sharingArray[i].equals("copy")) {
                // "copy" appears only when the caller allows clipboard use.
                if (useClipboard) {
                    modArr.put(sharingArray[i], sharingArray[i]);
                }
            }
                else{
                modArr.put(sharingArray[i], sharingArray[i]);
            }
        }
        return  modArr;
    }


}
