package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;

public class SharedClass {
    public static final String platform = "";

    public static boolean parent_control;

    public static boolean app_opening = false;

    public static final String CONFIG_INFO = "config";

    public static final String SOCKET_TIMEOUT = "socketTimeout";
    public static final String NATIVE_TIMEOUT = "nativeTimeout";	//timeout when loading native ads
    public static final String NATIVE_AD_LIMIT = "nativeAdLimit";

    public static final String REWARDED = "rewarded";
    public static final String VOICE_AD_LIMIT = "videoAdLimit";

    public static final String POLICY_LINK = "policyLink";
    public static final String APP_LINK = "review";
    public static final String SHARE_LINK = "share";
    public static final String HOMEPAGE = "homepage";
    public static final String NATIVE_AD_PROVIDER = "nextAdProvider";
    public static final String NATIVE_RANGE = "nativeAdRange";
    public static final String ONLINE_SOUND_LINK = "ttsLink";
    public static final String ONLINE_SOUND_LINK2 = "ttsLink2";
    public static final String ONLINE_TRANSLATE_LINK = "translate";
    public static final String ONLINE_TRANSLATE_LINK2 = "translate2";
    public static final String FEEDBACK_EMAIL = "email";
    public static final String DICT_LINK = "dictLink";
    public static final String DICT_APP = "dictApp";
    public static final String FB_PAGE = "fbPage";
    public static final String TWIT_PAGE = "twitPage";
    public static final String FB_APPPAGE = "fbAppPage";
    public static final String TWIT_APPPAGE = "twitAppPage";
    public static final String INSTAGRAM_PAGE = "instagramPage";
    public static final String CACHE_LIFE = "cacheLife";
    public static final String CACHE_DATE = "cacheDate";

    public static final String IAP_TYPE = "iapType";
    public static final String IAP_CONTROL = "newIAP";
	
    public static final String DIALOG_SHOW_COUNT = "dialog_show_count";

    public static final String NATIVE_LINE_LIMIT = "nativeAdLine";
    public static final String VOICE_TYPE = "voice_type";
    public static final String RECORD_SEND_THRESHOLD = "recordSendThreshold";
    public static final String SOUND_VERSION = "sound_version";
    public static final String ADS_COUNT = "ads_count";

    // keys for facebook ads
    public static final String FACEBOOK_NATIVE_ID = "FACEBOOK_NATIVE_ID";

    // keys for flurry ads
    public static final String FLURRY_NATIVE_ID = "FLURRY_NATIVE_ID";

    // keys for mopub ads
    public static final String MOPUB_NATIVE_ID = "MOPUB_NATIVE_ID";


    // keys for google ads
    public static final String ADMOB_STANDARD_ID = "ADMOB_STANDARD_ID";
    public static final String ADMOB_INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_ID";
    public static final String ADMOB_REWARDED_VIDEO_ID = "ADMOB_REWARDED_VIDEO_ID";
    public static final String ADMOB_NATIVE_ID = "ADMOB_NATIVE_ID";

    // keys for multiple native provider ads
    public static final String ADMOB_NATIVE_RECTANGLE_ID = "ADMOB_NATIVE_RECTANGLE_ID";
    public static final String ADMOB_NATIVE_BANNER_ID = "ADMOB_NATIVE_BANNER_ID";

    public static final String FACEBOOK_NATIVE_RECTANGLE_ID = "FACEBOOK_NATIVE_RECTANGLE_ID";
    public static final String FACEBOOK_NATIVE_BANNER_ID = "FACEBOOK_NATIVE_BANNER_ID";

    public static final String FLURRY_NATIVE_RECTANGLE_ID = "FLURRY_NATIVE_RECTANGLE_ID";
    public static final String FLURRY_NATIVE_BANNER_ID = "FLURRY_NATIVE_BANNER_ID";

    public static final String MOPUB_NATIVE_RECTANGLE_ID = "MOPUB_NATIVE_RECTANGLE_ID";
    public static final String MOPUB_NATIVE_BANNER_ID = "MOPUB_NATIVE_BANNER_ID";

    // keys for tracker
    public static final String FULL_TRACKER = "isFullTracker";

    public static final String ADS_CONFIG_LINK = "ADS_CONFIG_LINK";

    public static final String VOICE_KEY = "voice_key";

    public static final String STAR_RATING = "starRatingKey";

    public static final String TRANSLATE_KEY = "translate_key";

    
    // key for session timeout
    public static final String SESSION_TIMEOUT = "sessionTimeout";


    public static String package_name = "";


    public static final String EXTRA_CUSTOM_TABS_SESSION
            = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR
            = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public static final String expansion_filename = "main.27.com.drabetia.phrasebook.obb";


    public static Term suggest_term;

    public static boolean internal;

    public static int like_app;

    public static int col_no = 3;
    public static final int sound_version = 2; //changes this if need to update sound

    public static int version_major;

    public static boolean pro = true;
    public static boolean first_load;
    public static boolean support_billing;
    public static BillingController biller;
    public static String pro_id = "";
    public static String public_key = "";
    public static String extra_path;
    public static final String sound_folder = "sound";
    public static final String default_voice = "m";
    public static ArrayList<String> suggestionList;
    public static String default_lang;
    public static String default_country;
    public static boolean get_default_lang;
    public static String preferred_lang = "en";
    public static String learn_lang = "zh_Hant";
    public static float sound_speed = 1.0f;
    public static float slow_ratio = -20.0f;
    /**
     * Index 2 (0) is normal speed, matching sound_speed_index; values below zero are slower and
     * above zero are faster.
     */
    public static float[] sound_speed_values = {-20.0f, -15.0f, 0, 10.0f, 20.0f};
    /**
     * font_size_index 1 selects 1.0, the unscaled size.
     */
    public static float[] font_size_values = {0.9f, 1.0f, 1.1f, 1.3f};
    public static int sound_speed_index = 2;
    public static int font_size_index = 1;
    public static Context mContext;
    public static DataHelper helper;
    public static String sound_filename = "sound.wav";
    public static String sound_filename2 = "sound2.wav";

	public static String sound_filename3 = "sound3.wav";

    public static PhraseBean phrasebean;
    public static Bundle fb_params;
    public static boolean rated;
    public static boolean feedback_send;
    public static boolean pending;
    public static boolean has_close_action;
    public static boolean has_splash_screen;
    public static boolean search_fav;
    public static int screen_width;
    /**
     * -1 means the user type is not yet known.
     */
    public static int user_type = -1;
    public static boolean has_config_info = false;
    public static boolean isFullTracker = true;

    
    public static int session_timeout = 4000;

    public static int socket_timeout = 1000;
    public static int native_timeout = 5000;
    public static int native_line_limit = 4;
    public static int default_native_line_limit = 4;

    public static int native_ad_limit = 100;
    public static int defaultNativeAdLimit = 100;

    public static int reward_ad_limit;


    public static  boolean long_press;

    public static boolean show_phonetic;

    public static int iap_type;

    /**
     * -1 means the dialog is not shown; setAdsParemeter sets it for every user who is pro or not
     * on model 1.
     */
    public static int dialog_show_count = 2;
    public static int defaultDialogShowCount = 2;

    public static int min_sdk = 9;
    public static int defaultCacheLifeTime = 180;
    /**
     * Set from the default when the class loads; loadConfig later replaces it with the stored
     * value.
     */
    public static int cacheLifeTime = defaultCacheLifeTime;
    public static String cacheDate = "";
    public static int tap_count;
    public final static int RATE_NOW=200;
    public final static int PURCHASE_RESULT=300;
    public final static int PURCHASE_DIALOG=400;
    public final static int PURCHASE_DIALOG2=1000;
    public final static int PERMISSION_RECORDER=500;
    public final static int SEARCH=600;
    public final static int SETTINGS=700;
    public final static int SUGGESTION=800;
    public final static int FB_SHARE=100;
    public final static int HEADER_MP3=32;
    /**
     * Header lengths in bytes for the two audio formats.
     */
    public final static int HEADER_WAV=44;

    public static int translateLimit = 100;
    public static int cacheLimit = 1000;

    public static int default_session_timeout = 4000;
    public static int default_socket_timeout = 1000;
    public static int default_native_timeout = 5000;

    public static String dictLink = "";
    public static String dict_app = "";
    public static String ads_config_link = "";
    public static String twitPage = "";
    public static String fbPage = "";
    public static String twitAppPage = "";
    public static String fbAppPage = "";
    public static String homePage = "";
    public static String instagram_page = "";
    public static String policyLink = "";
    public static String shareLink = "";
    public static String feedback_email = "";
    public static String appLink = "";
    public static String native_ad_range = "";

    public static String native_ad_provider = "";

    public static final String NATIVE_AD_PROVIDER_2 = "NEXT_AD_PROVIDER";
    public static final String NATIVE_RANGE_2 = "NATIVE_AD_RANGE";

    // ad unit ids loaded from config
    public static String admob_native_id = "";
    public static String facebook_native_id = "";
    public static String flurry_native_id = "";
    public static String admob_standard_id = "";
    public static String admob_interstitial_id = "";
    public static String admob_rewarded_video_id = "";
    public static String mopub_native_id = "";
    public static String facebook_native_rectangle_id = "";
    public static String facebook_native_banner_id = "";
    public static String flurry_native_rectangle_id = "";
    public static String flurry_native_banner_id = "";
    public static String mopub_native_rectangle_id = "";
    public static String mopub_native_banner_id = "";
    public static String admob_native_rectangle_id = "";
    public static String admob_native_banner_id = "";

    // install source
    public static boolean from_google = false;
    public static String install_source = "";

    //audio
    public static String onlineSoundLink;
    public static String onlineSoundLink2;
    public static String record_filename = "record.3gp";
    public static String record_filename2 = "record.mp4";
    public static String record_folder = "record/";
    public static Activity currentActivity;
    public static String voice_type = default_voice;
    public static String search_scenario = "";
    //to store onlineTranslateLink
    public static String onlineTranslateLink;
    public static String onlineTranslateLink2;

    public static final String FB_COUNT = "fb_count";
    public static final String TAP_COUNT = "tap_count";

    public static int share_col_count = 2;
    public static int max_menu_item = 7;
    //this is for click scenario tracking
    public static ArrayList<String> clicked_scenario;
    public static String click_scenario_str;
    public static int max_scenario_click = 4;
    public static Handler purchaseresult_timeHandler = null;
    /**
     * Integer.MAX_VALUE means search results are not capped.
     */
    public static int max_search_no = Integer.MAX_VALUE;
    public static boolean hide_row;
    public static boolean auto_play = true; // whether it is audo play or manual play

    public static int record_second = 7;
    public static int record_send_threshold;
    public static int default_record_send_threshold;
    public static String voice_key;
    public static String translate_key;
    public static boolean isAskGDPR = true;

    public static int btn_circle_width = 5;

    /**
     * Expects a message bundle with "id" and "action"; only "paid" and "refunded" change the
     * database, and everything is ignored until helper is set.
     */
    public static Handler updateDB_timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle b = msg.getData();
            String productId = b.getString("id");
            String productType = b.getString("action");


            // A null product id is still passed on when the action matches.
            if (productType != null && helper != null) {
                if (productType.equals("paid")) {
                    helper.updatePaidProduct(productId);
                } else if (productType.equals("refunded")) {
                    helper.refundPaidProduct(productId);
                }


            }


        }
    };

    public static int iap_control_threshold;
    /**
     * Version number compared against to decide on data migration.
     */
    public static int check_migrate_version = 1240;


    public static int interstitial_adview_time = 15000;
    public static int interstital_wait_time = 1000;


    public static final String IS_ASK_GDPR = "isAskGDPR";


    /**
     * Looks a resource up by name at run time; returns 0 when no resource with that name and type
     * exists.
     */
    public static int getResource(Context context, String name, String res_folder) {
        return context.getResources().getIdentifier(name, res_folder, context.getPackageName());
    }



    /**
     * The full stack trace is turned into text so it goes through the same string logger.
     */
    public static void appendLog(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter( writer );
        e.printStackTrace( printWriter );
        appendLog(writer.toString());
    }


    /**
     * Uses the layout's current width, which is 0 until the view has been measured.
     */
    public static void loadAdMobBanner(final Activity act, final LinearLayout ad_holder) {
        loadAdMobBanner(act, ad_holder, ad_holder.getWidth() ) ;
    }


    //only load when pro is not upgraded
    public static void loadAdMobBanner(final Activity act, final LinearLayout ad_holder, int banner_width) {
    	
        // Pro users never get a banner; the return comes before any display or network access.
        if (pro) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;



        ConnectivityManager conMan = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = conMan.getAllNetworkInfo();
        for (NetworkInfo net : netInfo) {
            if (net.isConnected()) {
                break;
            }
        }

    }

    /**
     * Loads preferences and data once per process: phrasebean and suggestionList are built only
     * while still null, so later calls keep the existing instances.
     */
    public static void dataInitialization(Context con) {
        pro_id = con.getResources().getString(R.string.pro_name);
        getPreferences(con);
        if (phrasebean == null) {
            loadDataXML(con);
        }

        // extra_path is later joined directly with record_folder, so the path returned here has to
        // end with a separator for the record folder to be created inside it.
        extra_path = getExtraSoundFilePath(con, getLearnLanguageSetting(con));
        File extra_dir = new File(extra_path);
        if (!extra_dir.exists()) {
            // mkdir creates one level only and its result is ignored, so if the parent is missing
            // the folder is not created and no error is raised.
            extra_dir.mkdir();
        }
        File record_dir = new File(extra_path + record_folder);
        if (!record_dir.exists()) {
            record_dir.mkdir();
        }

        if (suggestionList == null) {
            generateSuggestTermList(getLearnLanguageSetting(con), getPreferredLanguageSetting(con), con);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        String saved_version = prefs.getString("version", "");
        try {
            String versionName = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
            // Stores the running versionName whenever it differs from the saved one; a failed
            // package lookup is ignored and the old value kept.
            if (saved_version.equals("") || !saved_version.equals(versionName)) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("version", versionName);
                ed.commit();
            }
        } catch (Exception e) {
        }

        native_ad_range = con.getString(R.string.native_seed);
        native_ad_provider = con.getString(R.string.native_provider);
        // The cast means dataInitialization also requires an Activity. The two native values set
        // just above are replaced by loadConfig, which falls back to the same resources when
        // nothing is stored.
        loadConfig((Activity) con);

        // clear stored sound files when the sound version has changed
        if (sound_version > prefs.getInt(SOUND_VERSION, 0)) {
            clearAllSoundFiles2(extra_path);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(SOUND_VERSION, sound_version);
            ed.commit();
            appendLog("cleared sound");
        }
        // Runs after loadConfig so the threshold and stored dialog count from the config are
        // already loaded.
        setAdsParemeter(con);
    }

    /**
     * Sets iap_type and dialog_show_count for a non-pro user; for pro only dialog_show_count is
     * reset to -1 and iap_type is left as it was. Reads iap_control_threshold, so loadConfig must
     * run first.
     */
    public static void setAdsParemeter(Context con) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(con);
        if (!pro) {
            // Thresholds of 100 and 0 force the model and overwrite any earlier random pick, so
            // changing the remote value to either end moves existing users too.
            if (iap_control_threshold == 100)   // this is just make sure if they intent 100 percent go to new model
            {
                iap_type = 1;
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(IAP_TYPE, iap_type);
                ed.commit();
            } else if (iap_control_threshold == 0) {
                iap_type = 0;
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(IAP_TYPE, iap_type);
                ed.commit();
            } else if (!prefs.contains(IAP_TYPE)) {
                Random r = new Random();
                int random_no = r.nextInt(100);


                // nextInt(100) gives 0..99, so a threshold of 30 puts values 0..29 (30 of 100) in
                // the new model; the cast to double does not change the comparison.
                if ((double) random_no < iap_control_threshold)
                    iap_type = 1;   // new model
                else iap_type = 0;



                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(IAP_TYPE, iap_type);
                ed.commit();

                // The tracker event is sent only on the first random assignment, not when the
                // model is forced or read back, so each install reports its group once.
                if (iap_type == 1) sendTrackerEvent((Activity)con,"New model", "Select new model", "", 1);
                else sendTrackerEvent((Activity)con,"Current model", "Select current model", "", 1);
            } else {
                iap_type = prefs.getInt(IAP_TYPE, 0);
            }



            // Con is cast to Activity here and in the tracker calls, so this method needs an
            // Activity context.
            isLargeScreen((Activity) con);

			 // Only a model-1 user reads the stored dialog count; a stored 0 becomes -1, the same
			 // value used when pro or on model 0, so 0 and -1 are treated alike downstream.
			 if (iap_type == 1) {
                 dialog_show_count = prefs.getInt(DIALOG_SHOW_COUNT, defaultDialogShowCount);
                 if (dialog_show_count==0) dialog_show_count=-1;

			 }                    
			 else  dialog_show_count = -1;

           



        } else {
            dialog_show_count = -1;
        }
    }

    public static void loadConfig(Activity act) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        has_config_info = prefs.getBoolean(CONFIG_INFO, false);
        dictLink = prefs.getString(DICT_LINK, "");
        dict_app = prefs.getString(DICT_APP, "");
        onlineSoundLink = prefs.getString(ONLINE_SOUND_LINK, "");
        onlineSoundLink2 = prefs.getString(ONLINE_SOUND_LINK2, "");
        onlineTranslateLink = prefs.getString(ONLINE_TRANSLATE_LINK, "");
        onlineTranslateLink2 = prefs.getString(ONLINE_TRANSLATE_LINK2, "");

        // empty stored links fall back to the bundled defaults
        twitPage = prefs.getString(TWIT_PAGE, act.getString(R.string.twit_link));
        if (twitPage.length() == 0) twitPage = act.getString(R.string.twit_link);
        twitAppPage = prefs.getString(TWIT_APPPAGE, act.getString(R.string.twit_link_native));
        if (twitAppPage.length() == 0) twitAppPage = act.getString(R.string.twit_link_native);
        fbPage = prefs.getString(FB_PAGE, act.getString(R.string.fb_link));
        if (fbPage.length() == 0) fbPage = act.getString(R.string.fb_link);
        fbAppPage = prefs.getString(FB_APPPAGE, act.getString(R.string.fb_link_native));
        if (fbAppPage.length() == 0) fbAppPage = act.getString(R.string.fb_link_native);
        homePage = prefs.getString(HOMEPAGE, act.getString(R.string.bravolol_link));
        if (homePage.length() == 0) homePage = act.getString(R.string.bravolol_link);
        policyLink = prefs.getString(POLICY_LINK, act.getString(R.string.policy_link));
        if (policyLink.length() == 0) policyLink = act.getString(R.string.policy_link);
        instagram_page = prefs.getString(INSTAGRAM_PAGE, act.getString(R.string.instagram_link));
        if (instagram_page.length() == 0) instagram_page = act.getString(R.string.instagram_link);
        shareLink = prefs.getString(SHARE_LINK, act.getString(R.string.share_link));
        if (shareLink.length() == 0) shareLink = act.getString(R.string.share_link);
        feedback_email = prefs.getString(FEEDBACK_EMAIL, act.getString(R.string.email_bravolol));
        if (feedback_email.length() == 0) feedback_email = act.getString(R.string.email_bravolol);

        appLink = prefs.getString(APP_LINK, "");
        native_line_limit = prefs.getInt(NATIVE_LINE_LIMIT, default_native_line_limit);
        native_ad_limit = prefs.getInt(NATIVE_AD_LIMIT, defaultNativeAdLimit);
        reward_ad_limit = prefs.getInt(VOICE_AD_LIMIT, 100);
        record_send_threshold = prefs.getInt(RECORD_SEND_THRESHOLD, default_record_send_threshold);

        // The newer key wins whenever it is present, even if it holds an empty string; the empty
        // case then falls back to the bundled seed, not to the older key.
        if (prefs.contains(NATIVE_RANGE_2)) {
            native_ad_range = prefs.getString(NATIVE_RANGE_2, act.getString(R.string.native_seed));
        } else {
            native_ad_range = prefs.getString(NATIVE_RANGE, act.getString(R.string.native_seed));
        }
        if (native_ad_range.length() == 0) native_ad_range = act.getString(R.string.native_seed);

        // Same precedence as the range: the newer provider key hides the older one, and an empty
        // result falls back to the bundled provider.
        if (prefs.contains(NATIVE_AD_PROVIDER_2)) {
            native_ad_provider = prefs.getString(NATIVE_AD_PROVIDER_2, act.getString(R.string.native_provider));
        } else {
            native_ad_provider = prefs.getString(NATIVE_AD_PROVIDER, act.getString(R.string.native_provider));
        }
        if (native_ad_provider.length() == 0) native_ad_provider = act.getString(R.string.native_provider);

        appendLog("load COnfig");
        ads_config_link = "";
        // getString throws if the key holds a value of another type; the catch leaves the field
        // empty and the check below restores the bundled link.
        try {
            ads_config_link = prefs.getString(ADS_CONFIG_LINK, act.getString(R.string.ads_config_link));
        } catch (Exception e) {
        }
        if (ads_config_link.length() == 0) ads_config_link = act.getString(R.string.ads_config_link);

        isFullTracker = prefs.getBoolean(FULL_TRACKER, false);
        voice_key = prefs.getString(VOICE_KEY, "");
        translate_key = prefs.getString(TRANSLATE_KEY, "");
        // These two reads are repeated further down with the same keys and defaults, so the later
        // pair decides the values.
        cacheLifeTime = prefs.getInt(CACHE_LIFE, defaultCacheLifeTime);
        cacheDate = prefs.getString(CACHE_DATE, "");

        admob_native_id = prefs.getString(ADMOB_NATIVE_ID, "");
        facebook_native_id = prefs.getString(FACEBOOK_NATIVE_ID, "");
        flurry_native_id = prefs.getString(FLURRY_NATIVE_ID, "");
        admob_standard_id = prefs.getString(ADMOB_STANDARD_ID, "");
        admob_interstitial_id = prefs.getString(ADMOB_INTERSTITIAL_ID, "");
        admob_rewarded_video_id = prefs.getString(ADMOB_REWARDED_VIDEO_ID, "");
        mopub_native_id = prefs.getString(MOPUB_NATIVE_ID, "");
        facebook_native_rectangle_id = prefs.getString(FACEBOOK_NATIVE_RECTANGLE_ID, "");
        facebook_native_banner_id = prefs.getString(FACEBOOK_NATIVE_BANNER_ID, "");
        flurry_native_rectangle_id = prefs.getString(FLURRY_NATIVE_RECTANGLE_ID, "");
        flurry_native_banner_id = prefs.getString(FLURRY_NATIVE_BANNER_ID, "");
        admob_native_rectangle_id = prefs.getString(ADMOB_NATIVE_RECTANGLE_ID, "");
        admob_native_banner_id = prefs.getString(ADMOB_NATIVE_BANNER_ID, "");

        cacheLifeTime = prefs.getInt(CACHE_LIFE, defaultCacheLifeTime);
        cacheDate = prefs.getString(CACHE_DATE, "");

        // A non-int stored under this key leaves the threshold at its previous value, which is 0
        // for a fresh process, not the default of 100.
        try {
            iap_control_threshold = prefs.getInt(IAP_CONTROL, 100);
        } catch (Exception e) {
        }

        try {
            isAskGDPR = prefs.getBoolean(IS_ASK_GDPR, true);
        } catch (Exception e) {
            isAskGDPR = true;
        }

        // If any one timeout read throws, all three go back to defaults, including ones already
        // read correctly.
        try {
            session_timeout = prefs.getInt(SESSION_TIMEOUT, default_session_timeout);
            appendLog("load COnfig s " + session_timeout);
            socket_timeout = prefs.getInt(SOCKET_TIMEOUT, default_socket_timeout);
            native_timeout = prefs.getInt(NATIVE_TIMEOUT, default_native_timeout);
            appendLog("load COnfig s2 " + socket_timeout);
        } catch (Exception e) {
            session_timeout = default_session_timeout;
            socket_timeout = default_socket_timeout;
            native_timeout = default_native_timeout;
        }

        try {
            // A null installer, as with a sideloaded app, leaves from_google and install_source at
            // their earlier values.
            String installer = act.getPackageManager().getInstallerPackageName(act.getPackageName());
            if (installer != null) {
                if (installer.equals("com.android.vending")) {
                    from_google = true;
                    install_source = installer;
                } else {
                    install_source = installer;
                }
            }
        } catch (Exception e) {
        }
    }


}
