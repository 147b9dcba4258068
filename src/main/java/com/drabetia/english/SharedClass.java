/*
 * Holds the app's process-wide state in static fields, together with the static helpers that read
 * and change it. This covers user settings and language choices kept in the default
 * SharedPreferences, a remotely fetched key=value configuration, ad and purchase-dialog gating,
 * and audio, image and dialog utilities. It also finds storage paths for downloaded sound and
 * picture packs. Start-up goes through dataInitialization: it loads preferences, parses the
 * bundled phrase data and prepares the sound folders, then runs loadConfig before setAdsParemeter,
 * because the ad parameters depend on values loadConfig reads. getConfiguration downloads and
 * stores the remote configuration, then reloads it through loadConfig and getAdsConfiguration and
 * reports the outcome to a Handler. Most setters commit a preference and then update the matching
 * static field, so any Activity calling these helpers sees the same values.
 */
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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import java.io.InputStream;
import java.util.Locale;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import android.Manifest;
import androidx.core.content.ContextCompat;
import java.util.Calendar;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import android.content.pm.PackageInfo;
import android.graphics.BitmapShader;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SharedClass {
    public static final String platform = "";

    /**
     * Loaded from the "parent_control" preference in getPreferences and written together with that
     * preference by setParentControl.
     */
    public static boolean parent_control;

    public static boolean app_opening = false;

    /**
     * Preference key that getConfiguration sets to true after any HTTP 200 answer from the config
     * server, whether or not the answer was verified; loadConfig copies it into has_config_info.
     */
    public static final String CONFIG_INFO = "config";

    /**
     * The config server sends these timeouts in seconds; getConfiguration multiplies them by 1000
     * and stores whole milliseconds under these keys.
     */
    public static final String SOCKET_TIMEOUT = "socketTimeout";
    public static final String NATIVE_TIMEOUT = "nativeTimeout";	//timeout when loading native ads
    /**
     * Percentage ceiling read into native_ad_limit; showNativeAds never uses a chance above it.
     */
    public static final String NATIVE_AD_LIMIT = "nativeAdLimit";

    public static final String REWARDED = "rewarded";
    /**
     * The stored value is read into reward_ad_limit, the percentage ceiling applied by
     * showRewardAds; the key string is "videoAdLimit" even though the constant says voice.
     */
    public static final String VOICE_AD_LIMIT = "videoAdLimit";

    /**
     * These keys match both the names on the config server's lines and the SharedPreferences keys.
     * getConfiguration stores each line under its own name, and loadConfig reads it back into the
     * static field of the same meaning.
     */
    public static final String POLICY_LINK = "policyLink";
    public static final String APP_LINK = "review";
    public static final String SHARE_LINK = "share";
    public static final String HOMEPAGE = "homepage";
    /**
     * Older key for the native ad provider; loadConfig reads it only when the NATIVE_AD_PROVIDER_2
     * key written by getAdsConfiguration is absent.
     */
    public static final String NATIVE_AD_PROVIDER = "nextAdProvider";
    /**
     * Older key for the native ad range; like the provider key, it is used only when
     * NATIVE_RANGE_2 is not stored.
     */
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

    /**
     * Stores the purchase model (0 or 1) picked for this install, so setAdsParemeter keeps the
     * same group on later launches unless the threshold is 0 or 100.
     */
    public static final String IAP_TYPE = "iapType";
    /**
     * Percentage from 0 to 100 that decides how many installs get purchase model 1; loadConfig
     * reads it into iap_control_threshold with a default of 100.
     */
    public static final String IAP_CONTROL = "newIAP";
	
    /**
     * Remaining count consulted before the purchase dialog or reward flow is offered;
     * updateDialogShowCount lowers it and persists it here.
     */
    public static final String DIALOG_SHOW_COUNT = "dialog_show_count";

    public static final String NATIVE_LINE_LIMIT = "nativeAdLine";
    public static final String VOICE_TYPE = "voice_type";
    /**
     * Read by loadConfig into record_send_threshold, falling back to default_record_send_threshold
     * when the key is missing.
     */
    public static final String RECORD_SEND_THRESHOLD = "recordSendThreshold";
    /**
     * Holds the sound_version last applied on this device; dataInitialization compares it with the
     * constant to decide whether cached sound files must be deleted.
     */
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

    /**
     * Optional stored base URL for getAdsConfiguration; when absent or empty, loadConfig falls
     * back to the bundled ads_config_link resource.
     */
    public static final String ADS_CONFIG_LINK = "ADS_CONFIG_LINK";

    /**
     * Read as plain strings by loadConfig; an absent key yields an empty string.
     */
    public static final String VOICE_KEY = "voice_key";

    /**
     * Holds the "major.minor" part of the version name at the time compareStarRating last ran.
     */
    public static final String STAR_RATING = "starRatingKey";

    public static final String TRANSLATE_KEY = "translate_key";

    
    // key for session timeout
    public static final String SESSION_TIMEOUT = "sessionTimeout";


    public static String package_name = "";


    /**
     * Intent extra keys used by openNewApp so the fallback web page can open in a custom tab with
     * a themed toolbar.
     */
    public static final String EXTRA_CUSTOM_TABS_SESSION
            = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR
            = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public static final String expansion_filename = "main.27.com.drabetia.phrasebook.obb";


    public static Term suggest_term;

    /**
     * When true, generateSuggestTermList keeps only two fixed term ids and drops every other term.
     */
    public static boolean internal;

    /**
     * Set to -1, 0 or 1 by setLikeApp: -1 after the user says no in the rating dialog, 1 after
     * yes, 0 when flags are reset on a major version change.
     */
    public static int like_app;

    public static int col_no = 3;
    /**
     * Compared in dataInitialization with the value stored under SOUND_VERSION; raising it makes
     * the next start delete the cached sound files once.
     */
    public static final int sound_version = 2; //changes this if need to update sound

    /**
     * Major version number stored from the last run; getPreferences compares it with the installed
     * major version to reset the rating flags after an upgrade.
     */
    public static int version_major;

    /**
     * While true, loadAdMobBanner returns at once and setAdsParemeter sets dialog_show_count to
     * -1.
     */
    public static boolean pro = true;
    public static boolean first_load;
    public static boolean support_billing;
    public static BillingController biller;
    /**
     * Filled from the pro_name string resource in dataInitialization and used as the product id
     * for setItemUnlock and isItemUnlock.
     */
    public static String pro_id = "";
    public static String public_key = "";
    /**
     * Folder for the learn language's sound files, always ending in a separator, so record_folder
     * and file names can be appended directly.
     */
    public static String extra_path;
    public static final String sound_folder = "sound";
    public static final String default_voice = "m";
    /**
     * Term ids picked by generateSuggestTermList; null until the first build, then cleared and
     * refilled on later builds.
     */
    public static ArrayList<String> suggestionList;
    public static String default_lang;
    public static String default_country;
    public static boolean get_default_lang;
    public static String preferred_lang = "en";
    public static String learn_lang = "zh_Hant";
    public static float sound_speed = 1.0f;
    public static float slow_ratio = -20.0f;
    /**
     * Indexed by sound_speed_index (0 to 4); the default index 2 selects 0.0f, and the value is
     * copied into sound_speed.
     */
    public static float[] sound_speed_values = {-20.0f, -15.0f, 0, 10.0f, 20.0f};
    /**
     * Indexed by font_size_index (0 to 3); the default index 1 selects the 1.0f scale.
     */
    public static float[] font_size_values = {0.9f, 1.0f, 1.1f, 1.3f};
    public static int sound_speed_index = 2;
    public static int font_size_index = 1;
    /**
     * Set by setContext; showRewardAds casts it to Activity to check the screen size, so a
     * non-Activity context only skips that check through the caught exception.
     */
    public static Context mContext;
    /**
     * Database helper used by updateDB_timeHandler, getPreferences and isItemUnlock, each of which
     * first checks it for null.
     */
    public static DataHelper helper;
    public static String sound_filename = "sound.wav";
    public static String sound_filename2 = "sound2.wav";

	public static String sound_filename3 = "sound3.wav";

    /**
     * Root of the phrase data parsed from the raw data resource by loadDataXML; stays null if
     * parsing fails. retrivalTerm returns null while it is null, and generateSuggestTermList
     * dereferences it directly.
     */
    public static PhraseBean phrasebean;
    public static Bundle fb_params;
    public static boolean rated;
    public static boolean feedback_send;
    public static boolean pending;
    public static boolean has_close_action;
    public static boolean has_splash_screen;
    public static boolean search_fav;
    public static int screen_width;
    public static int user_type = -1;
    public static boolean has_config_info = false;
    /**
     * Starts true, but loadConfig replaces it with the stored flag, which defaults to false when
     * the key is missing.
     */
    public static boolean isFullTracker = true;

    
    /**
     * Milliseconds; every HTTP helper passes it to setReadTimeout.
     */
    public static int session_timeout = 4000;

    /**
     * Milliseconds; every HTTP helper passes it to setConnectTimeout.
     */
    public static int socket_timeout = 1000;
    public static int native_timeout = 5000;
    public static int native_line_limit = 4;
    public static int default_native_line_limit = 4;

    /**
     * Percentage ceiling for showNativeAds; the default 100 leaves the tap-count table
     * unrestricted.
     */
    public static int native_ad_limit = 100;
    public static int defaultNativeAdLimit = 100;

    /**
     * Percentage ceiling for showRewardAds, read by loadConfig with a default of 100.
     */
    public static int reward_ad_limit;


    /**
     * getPreferences sets this to true on every call regardless of the stored "long_press" value.
     */
    public static  boolean long_press;

    public static boolean show_phonetic;

    /**
     * 0 for the current purchase model, 1 for the new one; decided in setAdsParemeter.
     */
    public static int iap_type;

    /**
     * Countdown gating purchase prompts. A positive value is lowered by updateDialogShowCount
     * before a prompt may show, and -1 means no countdown: setAdsParemeter sets -1 for pro users,
     * for purchase model 0, and when the stored count has reached 0.
     */
    public static int dialog_show_count = 2;
    public static int defaultDialogShowCount = 2;

    public static int min_sdk = 9;
    /**
     * Read from the "cacheLife" config value; getConfiguration stores the default 180 when the
     * server sends an empty value.
     */
    public static int defaultCacheLifeTime = 180;
    public static int cacheLifeTime = defaultCacheLifeTime;
    public static String cacheDate = "";
    /**
     * Number of scenario taps, persisted under TAP_COUNT by addClickedScenario; it drives the
     * percentages in showRewardAds and showNativeAds and is sent as the label of rating events.
     */
    public static int tap_count;
    /**
     * Request codes passed to startActivityForResult; a caller's onActivityResult tells the
     * launches apart by these numbers, so each must stay distinct.
     */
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

    /**
     * Keys written only by getAdsConfiguration. When present they take precedence in loadConfig
     * over the older keys that getConfiguration writes.
     */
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
    /**
     * Installer package name recorded by loadConfig; stays empty when the platform reports no
     * installer.
     */
    public static String install_source = "";

    //audio
    public static String onlineSoundLink;
    public static String onlineSoundLink2;
    public static String record_filename = "record.3gp";
    public static String record_filename2 = "record.mp4";
    public static String record_folder = "record/";
    /**
     * Used by both showAds overloads for the connectivity service and the error toast, so it must
     * be set, through setContext or openInAppDialog, before they run.
     */
    public static Activity currentActivity;
    public static String voice_type = default_voice;
    public static String search_scenario = "";
    //to store onlineTranslateLink
    public static String onlineTranslateLink;
    public static String onlineTranslateLink2;

    public static final String FB_COUNT = "fb_count";
    public static final String TAP_COUNT = "tap_count";

    /**
     * Raised from 2 to 3 by getShareList on large screens; nothing in this class lowers it again.
     */
    public static int share_col_count = 2;
    public static int max_menu_item = 7;
    //this is for click scenario tracking
    public static ArrayList<String> clicked_scenario;
    public static String click_scenario_str;
    /**
     * Read from the "max_scearnio" preference, giving -1 when it was never stored; written by
     * setMaxClickScenario.
     */
    public static int max_scenario_click = 4;
    public static Handler purchaseresult_timeHandler = null;
    /**
     * Integer.MAX_VALUE leaves the number of search results unbounded.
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
     * Applies purchase results to the database. A Handler built without a Looper attaches to the
     * looper of the thread that creates it, here the thread that first loads this class, so
     * database updates run on that thread and not inside setItemUnlock.
     */
    public static Handler updateDB_timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // "id" and "action" are the keys setItemUnlock puts into the message bundle.
            Bundle b = msg.getData();
            String productId = b.getString("id");
            String productType = b.getString("action");


            // Messages without an action, or arriving before helper is set, are dropped without
            // any database change.
            if (productType != null && helper != null) {
                if (productType.equals("paid")) {
                    helper.updatePaidProduct(productId);
                } else if (productType.equals("refunded")) {
                    helper.refundPaidProduct(productId);
                }


            }


        }
    };

    /**
     * Read by loadConfig from IAP_CONTROL (default 100) and used by setAdsParemeter as the
     * percentage of installs moved to purchase model 1.
     */
    public static int iap_control_threshold;
    public static int check_migrate_version = 1240;


    public static int interstitial_adview_time = 15000;
    public static int interstital_wait_time = 1000;


    /**
     * Stored by getConfiguration as false only when the server sends exactly "NO"; loadConfig
     * reads it with a default of true.
     */
    public static final String IS_ASK_GDPR = "isAskGDPR";


    /**
     * Looks up a resource id by its name and type folder, e.g. ("en_size", "integer").
     * getIdentifier returns 0 when no resource matches, and the later getInteger(0) in the zip and
     * sound helpers then throws.
     */
    public static int getResource(Context context, String name, String res_folder) {
        return context.getResources().getIdentifier(name, res_folder, context.getPackageName());
    }



    /**
     * Renders the full stack trace into a string and passes it to appendLog(String).
     */
    public static void appendLog(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter( writer );
        e.printStackTrace( printWriter );
        appendLog(writer.toString());
    }


    /**
     * Uses the holder's current width, which is 0 if the layout has not been measured yet.
     */
    public static void loadAdMobBanner(final Activity act, final LinearLayout ad_holder) {
        loadAdMobBanner(act, ad_holder, ad_holder.getWidth() ) ;
    }


    //only load when pro is not upgraded
    public static void loadAdMobBanner(final Activity act, final LinearLayout ad_holder, int banner_width) {
    	
        // Pro users get no banner; the method returns before touching the display or the network.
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
     * Start-up sequence; it must run with an Activity because loadConfig casts the context. Later
     * steps depend on earlier ones: suggestions need the parsed phrase data, and setAdsParemeter
     * needs iap_control_threshold from loadConfig.
     */
    public static void dataInitialization(Context con) {
        pro_id = con.getResources().getString(R.string.pro_name);
        getPreferences(con);
        // The phrase data is parsed once per process; a later call keeps the existing tree.
        if (phrasebean == null) {
            loadDataXML(con);
        }

        // getExtraSoundFilePath may return a path whose folder does not exist yet, so it is
        // created here; mkdir creates only the last level.
        extra_path = getExtraSoundFilePath(con, getLearnLanguageSetting(con));
        File extra_dir = new File(extra_path);
        if (!extra_dir.exists()) {
            extra_dir.mkdir();
        }
        // The record folder sits inside the sound folder, which is why the sound folder is created
        // first.
        File record_dir = new File(extra_path + record_folder);
        if (!record_dir.exists()) {
            record_dir.mkdir();
        }

        // Built only once per process, using the learn and preferred languages resolved from
        // preferences.
        if (suggestionList == null) {
            generateSuggestTermList(getLearnLanguageSetting(con), getPreferredLanguageSetting(con), con);
        }

        // Stores the installed versionName under "version" when it differs from the stored one; a
        // failed package lookup leaves the stored value unchanged.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        String saved_version = prefs.getString("version", "");
        try {
            String versionName = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
            if (saved_version.equals("") || !saved_version.equals(versionName)) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("version", versionName);
                ed.commit();
            }
        } catch (Exception e) {
        }

        // Bundled defaults set first; loadConfig below replaces them with stored values when those
        // exist and are non-empty.
        native_ad_range = con.getString(R.string.native_seed);
        native_ad_provider = con.getString(R.string.native_provider);
        // The cast throws ClassCastException if dataInitialization is called with a non-Activity
        // context.
        loadConfig((Activity) con);

        // clear stored sound files when the sound version has changed
        if (sound_version > prefs.getInt(SOUND_VERSION, 0)) {
            // Deletes every plain file directly inside extra_path; subfolders such as the record
            // folder are kept.
            clearAllSoundFiles2(extra_path);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(SOUND_VERSION, sound_version);
            ed.commit();
            appendLog("cleared sound");
        }
        // Runs last so the purchase model is decided from the threshold loadConfig just read.
        setAdsParemeter(con);
    }

    /**
     * Picks the purchase model and the purchase dialog countdown for non-pro users. A threshold of
     * 100 or 0 forces model 1 or model 0 for everyone. Otherwise an install that has no stored
     * model draws one at random once and keeps it, while later launches reuse the stored value.
     */
    public static void setAdsParemeter(Context con) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        if (!pro) {
            if (iap_control_threshold == 100)   // this is just make sure if they intent 100 percent go to new model
            {
                // Forced group: the stored value is overwritten, so an install earlier assigned
                // model 0 moves to model 1.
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
                // the new model.
                if (random_no < iap_control_threshold)
                    iap_type = 1;   // new model
                else iap_type = 0;



                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(IAP_TYPE, iap_type);
                ed.commit();

                // Casts the context to Activity for the tracker call, so this path also requires
                // an Activity.
                if (iap_type == 1) sendTrackerEvent((Activity)con,"New model", "Select new model", "", 1);
                else sendTrackerEvent((Activity)con,"Current model", "Select current model", "", 1);
            } else {
                // Already assigned: the stored model is reused and no new draw happens.
                iap_type = prefs.getInt(IAP_TYPE, 0);
            }



            isLargeScreen((Activity) con);

			 // Model 1 resumes the stored countdown, default 2. A stored 0 means the countdown
			 // already ran out, so it becomes -1, and no further countdown applies.
			 if (iap_type == 1) {
                 dialog_show_count = prefs.getInt(DIALOG_SHOW_COUNT, defaultDialogShowCount);
                 if (dialog_show_count==0) dialog_show_count=-1;

			 }                    
			 else  dialog_show_count = -1;

           



        } else {
            // Pro users are never counted down.
            dialog_show_count = -1;
        }
    }

    /**
     * Copies every stored configuration value into its static field, using bundled resource
     * strings or numeric defaults when a key is missing. For the link fields an empty stored
     * string also counts as missing. It is called at start-up and after each getConfiguration
     * attempt.
     */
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

        // An empty appLink makes getAppLink build the store link from the market_link resource and
        // the package name.
        appLink = prefs.getString(APP_LINK, "");
        native_line_limit = prefs.getInt(NATIVE_LINE_LIMIT, default_native_line_limit);
        native_ad_limit = prefs.getInt(NATIVE_AD_LIMIT, defaultNativeAdLimit);
        reward_ad_limit = prefs.getInt(VOICE_AD_LIMIT, 100);
        record_send_threshold = prefs.getInt(RECORD_SEND_THRESHOLD, default_record_send_threshold);

        // Values written by getAdsConfiguration win; the older keys from the main configuration
        // are used only when the newer keys are absent.
        if (prefs.contains(NATIVE_RANGE_2)) {
            native_ad_range = prefs.getString(NATIVE_RANGE_2, act.getString(R.string.native_seed));
        } else {
            native_ad_range = prefs.getString(NATIVE_RANGE, act.getString(R.string.native_seed));
        }
        // An empty range from either key falls back to the bundled native_seed resource.
        if (native_ad_range.length() == 0) native_ad_range = act.getString(R.string.native_seed);

        if (prefs.contains(NATIVE_AD_PROVIDER_2)) {
            native_ad_provider = prefs.getString(NATIVE_AD_PROVIDER_2, act.getString(R.string.native_provider));
        } else {
            native_ad_provider = prefs.getString(NATIVE_AD_PROVIDER, act.getString(R.string.native_provider));
        }
        if (native_ad_provider.length() == 0) native_ad_provider = act.getString(R.string.native_provider);

        appendLog("load COnfig");
        ads_config_link = "";
        // Guarded because getString throws ClassCastException if the key holds a non-string value;
        // in that case the empty value then falls back to the resource.
        try {
            ads_config_link = prefs.getString(ADS_CONFIG_LINK, act.getString(R.string.ads_config_link));
        } catch (Exception e) {
        }
        if (ads_config_link.length() == 0) ads_config_link = act.getString(R.string.ads_config_link);

        // Default false here, so tracking of successful config fetches stays off until the server
        // sends this flag.
        isFullTracker = prefs.getBoolean(FULL_TRACKER, false);
        voice_key = prefs.getString(VOICE_KEY, "");
        translate_key = prefs.getString(TRANSLATE_KEY, "");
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

        try {
            // The default 100 puts every non-pro install into purchase model 1 until the server
            // sends another percentage.
            iap_control_threshold = prefs.getInt(IAP_CONTROL, 100);
        } catch (Exception e) {
        }

        try {
            isAskGDPR = prefs.getBoolean(IS_ASK_GDPR, true);
        } catch (Exception e) {
            isAskGDPR = true;
        }

        try {
            // All three timeouts are read in one block; a stored value of the wrong type resets
            // all three to their defaults, not just the faulty one.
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
            // getInstallerPackageName returns null when the platform knows no installer, e.g. for
            // a sideloaded install, and then neither field changes.
            String installer = act.getPackageManager().getInstallerPackageName(act.getPackageName());
            if (installer != null) {
                // Only the store package named here sets from_google; any other installer is
                // recorded in install_source alone.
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
	
	
	/**
	 * Applies the stored preferred language to the app's resources and to the JVM default locale.
	 * Special codes map to a language and region, e.g. "es_LA" to es-419, "zh_Hant" to zh-TW and
	 * "en_UK" to en-GB; any other code becomes a language-only locale.
	 */
	public static void loadLangSetting(Context context) {
		String lang = getPreferredLanguageSetting(context);
		appendLog("loadLangSetting "+lang);
		if (lang.equals("zh_Hans") || lang.equals("zh-Hans")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("zh", "CN");
			Locale.setDefault(locale);
			// The Configuration object from getResources is changed in place and pushed back with
			// updateConfiguration, so strings loaded afterwards through this context use the new
			// locale.
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("zh_Hant") || lang.equals("zh-Hant")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("zh", "TW");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("es_LA")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "419");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("es_ES")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "ES");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("en_GB") || lang.equals("en_UK")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "GB");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("en_US")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else {
			Resources resources = context.getResources();
			// A plain code such as "fr" becomes a locale with no region; a code with a region not
			// handled above, such as "pt_BR", is passed whole as the language part.
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
	
	/**
	 * Same mapping as the one-argument overload, but for a code supplied by the caller instead of
	 * the stored preference; nothing is logged or persisted.
	 */
	public static void loadLangSetting(Context context, String lang) {
		if (lang.equals("zh_Hans") || lang.equals("zh-Hans")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("zh", "CN");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("zh_Hant") || lang.equals("zh-Hant")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("zh", "TW");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("es_LA")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "419");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("es_ES")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "ES");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("en_GB") || lang.equals("en_UK")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "GB");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("en_US")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else {
			Resources resources = context.getResources();
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
	
	/**
	 * Parses the raw data resource into the phrase tree through Decoder; on any exception the
	 * stack trace is printed and phrasebean keeps its previous value.
	 */
	public static void loadDataXML(Context context){
		InputStream inputStream = context.getResources().openRawResource(R.raw.data);  	
		try {
			Decoder decoder = new Decoder(inputStream, context);
			phrasebean = decoder.getPhraseBean();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Linear search over every category, scenario, sub-scenario and term; it returns the first
	 * term whose id matches, or null when none matches or the data is not loaded.
	 */
	public static Term retrivalTerm(String tid, String lang1, String lang2, int tid_length, Context context){
		if(phrasebean == null){
			return null;
		}else{
			CategoryBean[] categoryBeans = phrasebean.getCategoryBeanArray();
			for(int i=0;i<categoryBeans.length;i++){
				ScenarioBean[] scenarioBeans = categoryBeans[i].getScenarioBeanArray();
				for(int j=0;j<scenarioBeans.length;j++){
					SubScenarioBean[] subScenarioBeans = scenarioBeans[j].getSubScenarioBeanArray();
					for(int k=0;k<subScenarioBeans.length;k++){
						for(int l=0;l<subScenarioBeans[k].getTermBeanArray().length; l++){
							TermBean tb = subScenarioBeans[k].getTermBeanArray()[l];
							String term_tid = tb.getTid();
							// When tid_length is 1, ids are compared in scenario-qualified form,
							// e.g. scenario id "s1" with term id "7" is matched against "s1_7".
							if(tid_length == 1){
								term_tid = scenarioBeans[j].getSid()+"_"+tb.getTid();
							}
							if(term_tid.equals(tid)){
								// The languages are passed to Term as (lang2, lang1), the reverse
								// of this method's parameter order, and the scenario id is
								// attached for later use.
								Term term = new Term(tb, lang2, lang1, context);
								term.setScenario(scenarioBeans[j].getSid());
								return term;
							}
						}
					}
				}
			}
		}
		
		return null;
	}
    
	
	/**
	 * Refills suggestionList with ids of terms whose titles are short in both languages. The
	 * length limit is 24 characters, or 12 when that side's language code is in the lowercase CJK
	 * set tested here. Requires phrasebean to be loaded, or the first access throws
	 * NullPointerException.
	 */
	public static void generateSuggestTermList(String lang1, String lang2, Context context){
		int upper_limit = 24;
		int upper_limit_2 = 24;
		
		if(lang2.equals("ja") || lang2.equals("ko") || lang2.equals("zh_hans") || lang2.equals("zh_hant")){
			upper_limit = 12;
		}
		
		if(lang1.equals("ja") || lang1.equals("ko") || lang1.equals("zh_hans") || lang1.equals("zh_hant")){
			upper_limit_2 = 12;
		}
		
		if(suggestionList == null){
			suggestionList = new ArrayList<>();
		} else {
			suggestionList.clear();
		}
		
		CategoryBean[] categoryBeans = phrasebean.getCategoryBeanArray();
		for(int i=0;i<categoryBeans.length;i++){
			ScenarioBean[] scenarioBeans = categoryBeans[i].getScenarioBeanArray();
			for(int j=0;j<scenarioBeans.length;j++){
				SubScenarioBean[] subScenarioBeans = scenarioBeans[j].getSubScenarioBeanArray();
				for(int k=0;k<subScenarioBeans.length;k++){
					
					for(int l=0;l<subScenarioBeans[k].getTermBeanArray().length; l++){
						TermBean tb = subScenarioBeans[k].getTermBeanArray()[l];
						String term_tid = tb.getTid();
						// In internal mode only the two listed ids pass, so the list holds at most
						// two entries, and fewer if those terms fail the filters below.
						if(internal && !term_tid.equals("bas_gre_1") && !term_tid.equals("bas_gre_4")){
							continue;
						}
						
						
						// A term qualifies when its flag is not "R", its parent is "T", and each
						// title is 2 to limit characters long; e.g. with limits 24 and 12, a
						// 30-character title in lang2 excludes the term.
						if(!tb.getFlag().equals("R") && tb.getParent().equals("T") && tb.getTitle(lang2).length() > 1 && tb.getTitle(lang2).length() <= upper_limit
								 && tb.getTitle(lang1).length() > 1 && tb.getTitle(lang1).length() <= upper_limit_2){
							suggestionList.add(tb.getTid());
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns true only when the stored "major.minor" equals the installed one, i.e. the check
	 * already ran in this version. Otherwise it stores the current value and returns false. A
	 * versionName without any dot throws inside the try and yields false with nothing stored.
	 */
	public static boolean compareStarRating(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			String current_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
			appendLog(settings.getString(STAR_RATING, "") + "   +     "  + current_version.substring(0,current_version.lastIndexOf(".")));

			// substring up to the last dot keeps "major.minor", e.g. "3.2.1" becomes "3.2"; a
			// two-part name like "3.2" would become "3".
			if(!settings.getString(STAR_RATING, "").equals(current_version.substring(0, current_version.lastIndexOf(".")))){
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(STAR_RATING, current_version.substring(0,current_version.lastIndexOf(".")));
				editor.commit();    
			}else{
				return true;
			}
			
		}catch (Exception e) {
			appendLog(e);
		}
		
		return false;
	}


	/**
	 * Loads the user settings into static fields and handles the first run after a major version
	 * change. The rating, like and feedback flags are reset and device and settings events are
	 * sent. The context must be an Activity for the tracker calls to succeed.
	 */
	public static void getPreferences(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		sound_speed_index = settings.getInt("speed", 2);
		font_size_index = settings.getInt("font_size", 1);
		auto_play = settings.getBoolean("auto_play", true);
		
		parent_control = settings.getBoolean("parent_control", false);
		
		// An upgraded database also clears the rating flags, here and again on any major version
		// change below.
		if(helper != null && helper.getUpgraded()){
			setRated(context, false);
			setLikeApp(context, 0);
			setFeedback(context, false);
		}

		// The stored index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException,
		// which the NumberFormatException and NameNotFoundException handlers below do not catch.
		sound_speed = sound_speed_values[sound_speed_index];

		show_phonetic = settings.getBoolean("show_phonetic", true);

		version_major = settings.getInt("version_major", 0);
		try {
			// The major number is the part of versionName before the first dot, e.g. "3.2.1" gives
			// 3; a non-numeric part throws NumberFormatException and the stored value is kept.
			int new_version_major = Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);

			// Runs on the very first start (stored 0) and whenever the major number grows; a
			// downgrade does not trigger it, and the new number is written back so it runs once
			// per major version.
			if((version_major == 0) || (version_major < new_version_major)){
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("version_major", new_version_major);
				editor.commit();
				
				setRated(context, false);
				setLikeApp(context, 0);
				setFeedback(context, false);


				sendTrackerEvent((Activity) context, "Device Info", "App Default Language", Locale.getDefault().toString(), 1);
				sendTrackerEvent((Activity) context, "Device Info", "OS version", Build.VERSION.RELEASE, 1);
				
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				String device_type = null;
				
				
				// Avoids repeating the maker, e.g. manufacturer "acme" with model "acme X1" gives
				// "Acme X1", while model "X1" gives "Acme X1" as well.
				if (model.startsWith(manufacturer)) {
					device_type = capitalize(model);
				} else {
					device_type = capitalize(manufacturer) + " " + model;
				}
				
				sendTrackerEvent((Activity) context, "Device Info", "Device Type", device_type, 1);
				sendTrackerEvent((Activity) context, "App Settings", "Adjust Speak rate", sound_speed_index+"", 1);
				sendTrackerEvent((Activity) context, "App Settings", "Adjust Play automatically", auto_play+"", 1);
				sendTrackerEvent((Activity) context, "App Settings", "Adjust Text size", font_size_index+"", 1);
				sendTrackerEvent((Activity) context, "App Settings", "Parental Controls", parent_control+"", 1);
			}
		} catch (NumberFormatException e) {
			// Ignore it, keep previous
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore it, keep previous
		}

		rated = settings.getBoolean("rated", false);
		
		like_app = settings.getInt("like_app", 0);
		feedback_send = settings.getBoolean("feedback_send", false);
		// These two are forced to fixed values on every load, ignoring what setHideRowPreference
		// and setLongPressPreference stored.
		hide_row = false;
		long_press = true;
		
		appendLog("get Map "+long_press+" "+hide_row + " "+pro);
		max_scenario_click = settings.getInt("max_scearnio", -1);
		tap_count = settings.getInt(TAP_COUNT, 0);
		
		voice_type = settings.getString(VOICE_TYPE, default_voice);
	}
	
	//*** get preferred language, learn language setting from shared preference ***//
	
	public static String getPreferredLanguageSetting(Context context) {
		// Returns the stored preferred language, mapping a stored bare "es" to "es_ES" and "en" to
		// "en_US" without rewriting the stored value. When nothing is stored, a code is derived
		// from the device locale, adjusted against the default learn language, persisted, and
		// returned.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// get the default language of the phone
		Locale locale = Locale.getDefault();

		String lang = settings.getString("preferred_lang", "");
		if (lang.equals("")) {
			String locale_lang = "en_US";
			// Branch order matters because startsWith checks prefixes: "es_ES" and "es_US" must be
			// tested before plain "es", and "en_GB" before plain "en", or those locales would get
			// the generic codes.
			if (locale.toString().startsWith("es_ES") || locale.toString().startsWith("es_US")) {
				locale_lang = "es_ES";
			} else if (locale.toString().startsWith("es")) {
				locale_lang = "es_LA";
			} else if (locale.toString().startsWith("ar")) {
				locale_lang = "ar";
			} else if (locale.toString().startsWith("fr")) {
				locale_lang = "fr";
			} else if (locale.toString().startsWith("ru")) {
				locale_lang = "ru";
			} else if (locale.toString().startsWith("en_UK") || locale.toString().startsWith("en_GB")) {
				locale_lang = "en_GB";
			} else if (locale.toString().startsWith("en")) {
				
			} else if (locale.toString().startsWith("ja")) {
				locale_lang = "ja";
			} else if (locale.toString().startsWith("zh_HK")) {
				// getScript returns an empty string when the locale has no script, so a Hong Kong
				// locale without a script tag is treated as Traditional.
				if(locale.getScript().startsWith("Hans")) {
					locale_lang = "zh_Hans";
				} else {
					locale_lang = "zh_Hant";
				}
			} else if (locale.toString().startsWith("zh_TW")) {
				locale_lang = "zh_Hant";
			} else if (locale.toString().startsWith("zh_CN") || locale.toString().startsWith("zh_SG") || locale.toString().startsWith("zh")) {
				locale_lang = "zh_Hans";
			} else if (locale.toString().startsWith("ko")) {
				locale_lang = "ko";
			} else if (locale.toString().startsWith("de")) {
				locale_lang = "de";
			} else if (locale.toString().startsWith("nl")) {
				locale_lang = "nl";
			} else if (locale.toString().startsWith("tr")) {
				locale_lang = "tr";
			} else if (locale.toString().startsWith("pt")) {
				locale_lang = "pt";
			} else if (locale.toString().startsWith("it")) {
				locale_lang = "it";
			} else if (locale.toString().startsWith("el")) {
				locale_lang = "el";
			} else if (locale.toString().startsWith("th")) {
				locale_lang = "th";
			} else if (locale.toString().startsWith("ms")) {
				locale_lang = "ms";
			} else if (locale.toString().startsWith("vi")) {
				locale_lang = "vi";
			} else if (locale.toString().startsWith("id") || locale.toString().startsWith("in")) {
				locale_lang = "id";
			} else if (locale.toString().startsWith("hi")) {
				locale_lang = "hi";
			} else if (locale.toString().startsWith("da")) {
				locale_lang = "da";
			} else if (locale.toString().startsWith("sv")) {
				locale_lang = "sv";
			} else if (locale.toString().startsWith("fi")) {
				locale_lang = "fi";
			} else if (locale.toString().startsWith("nb")) {
				locale_lang = "nb";
			} else if (locale.toString().startsWith("pl")) {
				locale_lang = "pl";
			} else if (locale.toString().startsWith("hr")) {
	        	locale_lang = "hr";
	        } else if (locale.toString().startsWith("cs")) {
	        	locale_lang = "cs";
	        } else if (locale.toString().startsWith("he")) {
	        	locale_lang = "he";
    	    } else if (locale.toString().startsWith("fa")) {
    		    locale_lang = "fa";
    	    } else if (locale.toString().startsWith("bn")) {
            	locale_lang = "bn";
            } else {

				locale_lang = context.getString(R.string.default_preferred_lang);
			}

			// a preferred language matching the learn language falls back to the default preferred language
			if (!hasReading(context.getString(R.string.default_learn_lang))) {
				if (locale_lang.equals(context.getString(R.string.default_learn_lang))) {
					lang = context.getString(R.string.default_preferred_lang);
				} else if (locale_lang.startsWith("es") && context.getString(R.string.default_learn_lang).startsWith("es")) {
					lang = context.getString(R.string.default_preferred_lang);
				} else if (locale_lang.startsWith("en") && context.getString(R.string.default_learn_lang).startsWith("en")) {
					lang = context.getString(R.string.default_preferred_lang);
				} else {
					lang = locale_lang;
				}
			} else {
				lang = locale_lang;
			}

			appendLog(locale.toString() + " Default lang =" + lang);
			// Persisting the derived code means the device locale is consulted only once; later
			// calls return the stored value.
			setPreferredLanguage(context, lang);

		} else {
			if(lang.equals("es")){
				return "es_ES";
			} else if(lang.equals("en")){
				return "en_US";
			}
		}
		appendLog(locale.toString() + " Default lang =" + lang);
		return lang;
	}

	/**
	 * Returns the stored learn language, or the default_learn_lang resource when none is stored.
	 * Spanish and English variants follow the preferred variant, e.g. preferred "es_LA" with
	 * stored learn "es_ES" returns "es_LA".
	 */
	public static String getLearnLanguageSetting(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		String preferred_lang = getPreferredLanguageSetting(context);
		String learn_lang = settings.getString("learn_lang", context.getString(R.string.default_learn_lang));

		if(preferred_lang.startsWith("es") && learn_lang.startsWith("es")){
			return preferred_lang;
		}

		if(preferred_lang.startsWith("en") && learn_lang.startsWith("en")){
			return preferred_lang;
		}

		return learn_lang;
	}

	//*** set preferred language, learn language setting to shared preference ***//
	public static void setPreferredLanguage(Context context, String lang) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("preferred_lang", lang);
		editor.commit();
	}

	public static void setLearnLanguage(Context context, String lang) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("learn_lang", lang);
		editor.commit();
	}




    /* GET SETTING PREFERENCE LANGUAGE */
    public static ArrayList<String> getPreferredLanguageList(Context context){
        // Builds the ordered list of preferred languages for settings. A saved pipe-separated list
        // is completed with languages added to the resource arrays since it was saved, normalized,
        // and stripped of the learn language. Without a saved list the resource array is used, the
        // learn language is removed and the current preferred language is moved to the front.
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);

        String preflang_arr=prefs.getString("preferred_lang_list","");

        String[] temp;
        ArrayList<String>prefLang;
        //if empty load language code from array
        if(preflang_arr!=null && !preflang_arr.equals("")) {
            // split takes a regex, so the pipe is escaped to split on the literal "|" written by
            // setPreferredLanguageList.
            temp = preflang_arr.split("\\|");
            prefLang=new  ArrayList<String>(Arrays.asList(temp));

            // The saved list's length picks which resource array supplies missing entries: under
            // 19 uses the 19-entry array, exactly 19 the 20-entry one, 20 or 21 the 22-entry one,
            // and 22 to 31 the 32-entry one.
            if(prefLang.size()<32) { //saved list may lack languages, add the missing ones

                String[] langList = context.getResources().getStringArray(R.array.array_preferred_language_32);
                if(temp.length <19) langList = context.getResources().getStringArray(R.array.array_preferred_language_19);
                else if(temp.length <20) langList = context.getResources().getStringArray(R.array.array_preferred_language_20);
                else if(temp.length <22) langList = context.getResources().getStringArray(R.array.array_preferred_language_22);


                for(String lang:langList){
                    boolean hasLang=false;

                    for(String rec:prefLang){
                        // An entry counts as present when it matches ignoring case, or when the
                        // saved list holds the bare "es" or "en" for "es_ES" or "en_US"; this
                        // keeps old bare codes from gaining a duplicate.
                        if(rec.equalsIgnoreCase(lang)
                                || (rec.equals("es") &&lang.equals("es_ES"))
                                ||( rec.equals("en")&&lang.equals("en_US")) ){ //already in the list

                            hasLang=true;
                            break;
                        }

                    }
                    // New languages are appended at the end, so the user's saved order of existing
                    // entries is kept.
                    if(!hasLang && !prefLang.contains(lang)) {
                        prefLang.add(lang);
                    }
                }
            }
        }else{

            String[] langList = context.getResources().getStringArray(R.array.array_preferred_language);
            prefLang=new  ArrayList<String>(Arrays.asList(langList));

            //for first set, remove learn language
            String learn_lang=getLearnLanguageSetting(context);
            // A learn language with reading support stays in the list. Otherwise it is removed
            // together with its sibling variants, e.g. learning any Chinese removes both zh_Hans
            // and zh_Hant.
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

            String preferred_lang=getPreferredLanguageSetting(context);
            // The first-time list puts the current choice first; remove and add(0) move it without
            // duplicating it.
            if(prefLang.contains(preferred_lang)) {
                prefLang.remove(preferred_lang);
                prefLang.add(0, preferred_lang);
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
        // Applied on every load of a saved list too, so the learn language never appears as a
        // preferred choice, even if it was saved earlier.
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
     * Saves the list joined with "|" in list order; an empty list returns without writing, so the
     * previous saved list stays in place.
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
     * Returns the saved learn-language list, with any entry from the extra-language array that is
     * missing from it (ignoring case) appended at the end. Without a saved list the full
     * array_language resource is returned; the merged result is not written back.
     */
    public static ArrayList<String> getLearnLanguagelist(Context c) {
        ArrayList<String> learnList;
        String[] temp;
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(c);

        String learnlang_arr=prefs.getString("learn_lang_list","");
        //if empty load language code from array
        if(learnlang_arr!=null && !learnlang_arr.equals("")) {

            //add extra language

            temp = learnlang_arr.split("\\|");

            String[] subLang = c.getResources().getStringArray(R.array.array_language_extra);
            // The labelled continue skips an extra language as soon as one saved entry matches it,
            // so only missing ones are appended.
            nextExtra:
            for(String sLan:subLang){
                for(String svLang:temp)         {

                    if(svLang.equalsIgnoreCase(sLan)){

                        continue nextExtra;

                    }
                }
                learnlang_arr=learnlang_arr+"|"+sLan;

            }

            temp = learnlang_arr.split("\\|");
        }else{
            temp=c.getResources().getStringArray(R.array.array_language);
        }
        SharedClass.appendLog("get list "+temp.length);

        learnList=new  ArrayList<String>(Arrays.asList(temp));
        return learnList;

    }

    /**
     * Same joining and empty-list rule as setPreferredLanguageList, under the "learn_lang_list"
     * key.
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
        editor.putInt(TAP_COUNT,tap_count);
        editor.commit();


    }
    /**
     * Stores under the "max_scearnio" key, the same spelling getPreferences reads, then updates
     * the field.
     */
    public  static  void setMaxClickScenario(Context c, int val){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("max_scearnio",val);
        editor.commit();
        max_scenario_click=val;

    }
    /**
     * Setters below follow one pattern: write the preference with commit(), then update the static
     * field, so the field never changes unless the write was issued.
     */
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
    public static void setSoundSpeedPreference(Context c, int val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt("speed",val);
        editor.commit();
        sound_speed_index=val;
        // val must be 0 to 4, or the lookup throws after the preference has already been
        // committed.
        sound_speed=sound_speed_values[val];

    }

    /**
     * Refreshes font_size_index from preferences before returning it, so a value changed elsewhere
     * is picked up.
     */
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
     * Hiding rows requires automatic playback, so auto_play is switched on in the same commit when
     * it was off.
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
        // The count is taken once, before any entry is popped, so every entry is popped.
        for (int i = fm.getBackStackEntryCount(); i > 0; --i) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Screen size is detected by inflating the "large" layout; the result relies on that layout
     * resolving for the current configuration, and any inflation failure counts as not large.
     */
    public static boolean isLargeScreen(Activity context) {
        // A null activity counts as not large.
        if(context==null) return false;

        try {
            if(context.getLayoutInflater().inflate(R.layout.large, null)!=null) return true;
        } catch (Exception e) {return  false;}
        return  false;
    }
    /**
     * Same detection as isLargeScreen using the large2 layout; inflation succeeding means the
     * current configuration resolves that layout.
     */
    public static boolean isExtraLargeScreen(Activity context) {
        if(context==null) return false;

        try {
            if(context.getLayoutInflater().inflate(R.layout.large2, null)!=null) return true;
        } catch (Exception e) {return  false;}
        return  false;
    }
    /**
     * Reads the orientation from the current resource configuration; null counts as portrait.
     */
    public static boolean isLandscape(Context c) {
        if(c==null) return false;
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * Asks whether the user likes the app and branches: no records dislike and opens the feedback
     * dialog, yes opens the store-rating dialog, and not sure only closes. Every answer is tracked
     * with tap_count as the label.
     */
    public static void openRateDialog(final Activity a){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(a.getResources().getString(R.string.rate_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendTrackerEvent(a,"Track rating","Don't like this app",tap_count+"" );

                dialog.dismiss();
                // A dislike sets like_app to -1 and marks feedback as sent before the feedback
                // dialog opens, so the flag is set even if the user then declines.
                setLikeApp(a,-1);
                setFeedback(a, true);
                openFeedbackDialog(a);

            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                sendTrackerEvent(a,"Track rating","Like this app",tap_count+"" );

                dialog.dismiss();

                // rated is reset to false here; it becomes true only if the user taps rate now in
                // openLikeDialog.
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
     * tag 1 makes either button also call onBackPressed on the activity, closing the caller after
     * the choice; the one-argument overload passes 0.
     */
    public static void openLikeDialog(final Activity a, final int tag){
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(a.getString(R.string.rate_result));
        builder.setMessage(a.getResources().getString(R.string.like_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The tracked label depends on whether the host activity is the Setting screen or
                // any other screen.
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
                // rated is stored before the store opens, so it stays set even if the store intent
                // fails.
                setRated(a, true);
                routeToAppStore(a);
                if(tag==1) a.onBackPressed();

            }
        });


        builder.create().show();
    }
    /**
     * Offers to send feedback; the send button goes through sendFeedback, which builds an email
     * with device details.
     */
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
     * Shows the promotion dialog built from the center_dialog layout, with one button per social
     * page and an OK button, and returns it already shown. The layout's own title and message
     * views are hidden because the builder supplies them.
     */
    public static Dialog openPromoteDialog(final Activity a) {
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
        // The dialog is created before the buttons so their listeners can dismiss it; the buttons
        // are added to the same view tree afterwards and still appear.
        final AlertDialog alertDialog = builder.create();
        Button btnUser = (Button) inflater.inflate(R.layout.btn,null,false);
        btnUser.setText(R.string.follow_instagram);
        btnUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                sendTrackerEvent(a,"Track social","Follow us on Instagram",tap_count+"" );

                try {
                    // With the app installed, the page URL is rewritten into its "/_u/" form and
                    // aimed at that package; otherwise the plain page opens in any browser, and
                    // any failure is ignored.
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

                // When the app is installed, its app link is tried first; if starting it throws,
                // the web page is opened instead. Without the app only the web page is used.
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
    /**
     * Asks for confirmation before leaving; yes finishes the given activity, no just closes the
     * dialog.
     */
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
     * Maps each entry of the sharing_array resource to the package that will handle it, keeping
     * only targets available on this device. Apps and SMS or mail handlers must be installed, and
     * "copy" appears only when useClipboard is true. Any other entry maps to itself. The HashMap
     * does not keep the resource order.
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

                    // The number and body are placeholders used only to ask the platform which
                    // apps handle SMS; nothing is sent.
                    Uri uri = Uri.parse("smsto:" + "1234");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "test");

                    List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

                    if (activities.size() > 0) {
                        // Only the first matching activity's package is recorded, even when
                        // several handlers exist.
                        modArr.put(sharingArray[i], activities.get(0).activityInfo.packageName);
                    }

                }
            }
            else   if(sharingArray[i].equals("mail")) {
                //only if a mail app is installed
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                // setData after setType clears the type on an Intent, so the query matches on the
                // mailto scheme alone.
                mailIntent.setType("text/plain");
                mailIntent.setData(Uri.parse("mailto:"));
                List<ResolveInfo> mailActivities=context.getPackageManager().queryIntentActivities(mailIntent, 0);
                if (mailActivities.size() > 0) {
                    modArr.put(sharingArray[i], mailActivities.get(0).activityInfo.packageName);
                }
            }

            else   if(sharingArray[i].equals("copy")) {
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

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; any
     * exception is treated as not installed.
     */
    public static boolean isExist(String packageName, Context context){

        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Wraps the bitmap in StreamDrawable; the int argument is passed through as StreamDrawable's
     * margin.
     */
    public static Drawable getRoundedBg(Bitmap streamIn, float radius, int color) {
        return new StreamDrawable(streamIn, radius , color);
    }

    /**
     * Picks a power-of-two downsampling factor from the decoded bounds. E.g. height 1000, width
     * 800, requested 300 by 300: both sides exceed, round(1000/300)=3 and round(800/300)=3,
     * portrait uses the width ratio 3, which is not a power of two and becomes 2^floor(log2 3)=2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Only images larger than the request on both sides are scaled down; otherwise the factor
        // stays 1.
        if (height > reqHeight && width > reqWidth) {
            int halfHeight = Math.round(height / reqHeight);
            int halfWidth = Math.round(width / reqWidth);

            if(width > height)
                inSampleSize = halfHeight;
            else
                inSampleSize = halfWidth;

        }
        // x & -x keeps only the lowest set bit, so it equals x exactly for powers of two; other
        // values are rounded down to the nearest power of two.
        if ((-inSampleSize & inSampleSize) != inSampleSize) { // if is not the power of 2
            inSampleSize = (int) Math.pow(2, Math.floor(Math.log10(inSampleSize)/Math.log10(2)));
        }
        appendLog(height + " " + reqHeight + " calculateInSampleSize " + inSampleSize);
        return inSampleSize;
    }

    /**
     * extractAlpha with a blurred paint returns an alpha-only bitmap whose edges are softened by
     * radius d.
     */
    public static Bitmap createOutline(Bitmap original, float d) {
        Paint outlinePaint = new Paint();
        outlinePaint.setMaskFilter(new BlurMaskFilter(d, BlurMaskFilter.Blur.NORMAL ));
        return original.extractAlpha(outlinePaint, null);
    }

    /**
     * Draws the bitmap's alpha mask with the paint colour, giving a single-colour silhouette of
     * the same size.
     */
    public static Bitmap createShader(Bitmap original, int color) {
        Paint paint = new Paint();

        paint.setColor(color);
        BitmapDrawable d = new BitmapDrawable(original);
        Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(original.extractAlpha(), 0, 0, paint);

        return bmp;
    }

    /**
     * Same silhouette, scaled to the view's size first; the view must already be laid out, since
     * createBitmap throws IllegalArgumentException for zero width or height.
     */
    public static Bitmap createShader(Bitmap original, int color, View v) {
        Paint paint = new Paint();

        paint.setColor(color);
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        original = Bitmap.createScaledBitmap(original, v.getWidth(), v.getHeight(), false);
        canvas.drawBitmap(original.extractAlpha(), 0, 0, paint);

        return bmp;
    }
    /**
     * Renders a nine-patch resource stretched to the view's size into a new bitmap; res must be a
     * nine-patch or the cast throws ClassCastException.
     */
    public static Bitmap getNinePatchBmp(Context context, int res, View v) {
        Bitmap bmp;

        Drawable myDrawable = context.getResources().getDrawable(res);

        ((NinePatchDrawable) myDrawable).setBounds(new Rect(0, 0, v.getWidth(), v.getHeight()));

        bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);

        myDrawable.draw(canvas);

        return bmp;
    }

    /**
     * Two-pass decode: the first pass reads only the image bounds to choose inSampleSize, the
     * second decodes the pixels at that reduced size. Any exception is logged and null is
     * returned.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, float reqWidth, float reqHeight) {
        Bitmap bmp = null;
        try (InputStream inputStream = res.openRawResource(resId)) {
            // First decode with inJustDecodeBounds=true to check dimensions

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            bmp = BitmapFactory.decodeStream(inputStream, null, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            try {
                if(bmp != null && !bmp.isRecycled()) {
                    appendLog("recycle");
                    bmp.recycle();
                    bmp = null;
                    System.gc();
                }
            } catch (Exception e) {
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // The stream is rewound so the second decode reads the image again from its start.
            inputStream.reset();
            bmp = BitmapFactory.decodeStream(inputStream, null, options);
            if(bmp == null)
                appendLog("null  bmp");
            return bmp;
        } catch (Exception e) {
            appendLog(e);
        }
        return null;
    }

    /**
     * Opens the purchase screen unless the countdown still holds more than one remaining skip, in
     * which case the countdown is lowered and false is returned. E.g. a count of 2 skips once
     * (count becomes 1), and the next call opens the screen. Returns true only when the screen was
     * started.
     */
    public static boolean openInAppDialog(Activity activity) {

        if(activity != null) {

            if(dialog_show_count > 1){
                updateDialogShowCount(activity);
                return false;
            }

            Intent intent = new Intent(activity, InAppDialog2.class);
            if(biller != null) {
                intent.putExtra("price", biller.getPrice());
                intent.putExtra("price_num", biller.getPriceNum());
                intent.putExtra("currency", biller.getCurrecny());

            }

            intent.putExtra("has_ads", false);
            // On large screens the caller's orientation is locked before the purchase screen
            // opens.
            if(isLargeScreen(activity))
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // PURCHASE_DIALOG2 separates this launch from the PURCHASE_DIALOG used by the other
            // overloads in the caller's onActivityResult.
            activity.startActivityForResult(intent, PURCHASE_DIALOG2);
            slideInTransition(activity, true);
            return true;
        }

        return false;
    }

    /**
     * Opens the purchase screen with the scenario name and promo prices added when a billing
     * controller exists.
     */
    public static void openInAppDialog(Activity activity, Handler h, String s) {

        if(activity != null) {

            Intent intent = new Intent(activity, InAppDialog2.class);

            intent.putExtra("scenario", s);

            if(biller != null) {
                intent.putExtra("price", biller.getPrice());
                intent.putExtra("price_num", biller.getPriceNum());
                intent.putExtra("currency", biller.getCurrecny());
                intent.putExtra("price_promo", biller.getPricePromo());
                intent.putExtra("price_num_promo", biller.getPriceNumPromo());
                intent.putExtra("currency_promo", biller.getCurrecnyPromo());
            }


            // All InAppDialog2 launches from the Handler overloads share request code PURCHASE_DIALOG.
            activity.startActivityForResult(intent, PURCHASE_DIALOG);

            slideInTransition(activity, true);
        }
    }

    /**
     * With a non-null activity this starts the purchase screen like the scenario overload, without
     * the scenario extra.
     */
    public static void openInAppDialog(Activity activity, Handler h) {
        if(activity != null) {

            Intent intent = new Intent(activity, InAppDialog2.class);

            if(biller != null) {
                intent.putExtra("price", biller.getPrice());
                intent.putExtra("price_num", biller.getPriceNum());
                intent.putExtra("currency", biller.getCurrecny());
                intent.putExtra("price_promo", biller.getPricePromo());
                intent.putExtra("price_num_promo", biller.getPriceNumPromo());
                intent.putExtra("currency_promo", biller.getCurrecnyPromo());
            }


            activity.startActivityForResult(intent, PURCHASE_DIALOG);

            slideInTransition(activity, true);
        } else {
            currentActivity = activity;
            final String lang = getLearnLanguageSetting(activity);
            try{
                float scale = activity.getResources().getDisplayMetrics().density;
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.center_dialog, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                alert.setView(layout);
                alert.setTitle(R.string.pro_title);
                layout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_msg).setPadding(0,0,0, (int)(scale * 10));

                ViewGroup wrapperContent = layout.findViewById(R.id.wrapper_content);

                final AlertDialog alertDialog = alert.create();

                Button upgrade = (Button) inflater.inflate(R.layout.btn, null, false);

                upgrade.setText(R.string.check_price);
                if(biller != null && !biller.getPrice().equals("")){
                    upgrade.setText(activity.getString(R.string.upgrade_price).replace("%", biller.getPrice()));
                }
                upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        purchase(lang);
                    }
                });
                wrapperContent.addView(upgrade);

                Button ads = (Button) inflater.inflate(R.layout.btn, null, false);
                ads.setText(R.string.ads_unlock);
                ads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        showAds(h);
                    }
                });
                wrapperContent.addView(ads, 0);

                Button noads = (Button) inflater.inflate(R.layout.btn, null, false);
                noads.setText(R.string.cancel);
                noads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                wrapperContent.addView(noads);

                alertDialog.show();

            } catch (Exception e){
            }
        }
    }

    /**
     * Delegates to the billing controller; nothing happens while biller is null.
     */
    public static void purchase(final String lang){
        if(biller != null) {
            biller.startPurchase();
        }
    }

    /**
     * Notifies the handler with an empty message as soon as any network reports connected; with
     * none connected it shows the error toast and the handler gets nothing.
     */
    public static void showAds ( final android.os.Handler h) {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()
                ) {
            if (ni.isConnected()) {
                if (h != null) {
                    h.sendMessage(new Message());

                }
                return;
            }
        }
        Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();

    }

    /**
     * Consumes one step of the countdown while it is positive and returns false. Once it is 0 or
     * -1, a message whose obj is Boolean true goes to the handler and true is returned. A null
     * handler returns false without consuming anything.
     */
    public static boolean showAds2 ( final android.os.Handler h, Context context) {

        if(dialog_show_count > 0){
            updateDialogShowCount(context);
            return false;
        } else {
            if (h != null) {
                Message m = new Message();
                m.obj = true;
                h.sendMessage(m);
                return true;
            }
        }
        return false;
    }

    /**
     * Same connectivity gate as showAds(Handler), but the message carries obj, so the receiver
     * knows which item to unlock.
     */
    public static void showAds ( final android.os.Handler h,  final String obj) {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        for (NetworkInfo ni : cm.getAllNetworkInfo()
                ) {
            if (ni.isConnected()) {
                connected = true;
                break;
            }
        }

        SharedClass.appendLog("openScenario " + obj);
        if (connected) {
            if (h != null) {
                Message m = new Message();
                m.obj = obj;
                h.sendMessage(m);
            }
        } else {
            Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Recursively detaches drawable callbacks and empties view groups, so drawables stop
     * referencing the views and the old view tree can be released. AdapterView is skipped because
     * removeAllViews is not supported on it and throws.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {

            if (view.getBackground() != null) {
                Drawable d = view.getBackground();
                d.setCallback(null);
            }
            if(view instanceof ImageView){
                final ImageView imgView = (ImageView) view;
                if(imgView.getDrawable() != null) {
                    Drawable d = imgView.getDrawable();
                    d.setCallback(null);
                }
            }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    SharedClass.unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Plays a raw sound resource without a completion callback.
     */
    public static void playSound(Context context, int r){
        playSound(context, r, null);
    }
    /**
     * Plays the raw resource on a new thread and sends the handler an empty message when playback
     * completes. If auto_play is off or the ringer is silent or vibrate, the handler is notified
     * at once so callers continue without sound. If MediaPlayer.create fails, the exception is
     * logged and the handler gets no message.
     */
    public static void playSound(final Context context, final int r, final android.os.Handler h){
        if(!auto_play) {
            if(h != null)
                h.sendMessage(new Message());
            return;
        }
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        switch( audio.getRingerMode() ){
            case AudioManager.RINGER_MODE_SILENT:
                if(h != null)
                    h.sendMessage(new Message());
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if(h != null)
                    h.sendMessage(new Message());
                break;
            default:
                Runnable runnable = new Runnable() {
                    public void run()
                    {
                        try {
                            MediaPlayer mMediaPlayer = MediaPlayer.create(context, r);
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaplayer) {
                                    if (h != null)
                                        h.sendMessage(new Message());
                                    // The player is released in the completion callback, so each
                                    // playback allocates and frees its own MediaPlayer.
                                    mediaplayer.release();
                                }
                            });
                            mMediaPlayer.start();
                        } catch (Exception e){
                            appendLog(e);
                        }
                    }
                };
                new Thread(runnable).start();
                break;
        }

    }

    /**
     * Copies the logo.png asset to the app's external folder and returns a shareable Uri for it,
     * or null when external storage is not mounted or any step fails. A content Uri from
     * FileProvider is used from Android N on, a file Uri before that.
     */
    public static Uri getIconFile(Context context) {
        AssetManager assetManager = context.getAssets();

        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState))
        {
            try {
                // Stripping "/files" puts the icon in the parent of the app's external files
                // directory.
                String path = context.getExternalFilesDir(null).getPath().replace("/files", "");
                File myAppFile = new File(path + "/logo.png");

                appendLog("icon path " + path);
                // An existing file with a length other than the expected byte count is deleted, so
                // it is copied again below.
                if(myAppFile.exists()  && myAppFile.length() != 20256)
                    myAppFile.delete();
                if(!myAppFile.exists()) {
                    myAppFile.getParentFile().mkdir();
                    //Load the asset as a stream
                    try (InputStream in = assetManager.open("logo.png");
                         OutputStream out = new FileOutputStream(myAppFile)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                        appendLog("icon created");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                Uri localUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // FileProvider resolves this authority only if a provider with the same
                    // authority is declared for the app; otherwise getUriForFile throws and null
                    // is returned.
                    localUri = FileProvider.getUriForFile(context, "androidx.multidex.fileProvider", myAppFile);
                }
                else
                {
                    localUri = Uri.fromFile(myAppFile);
                }

                return localUri;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
    /**
     * True when "answer_sound" is listed in the exception-terms array, or "term_sound" in the
     * exception-sound array. Any Chinese term code is reduced to "zh" first, e.g. term "zh_Hant"
     * and sound "m" are checked as "zh_m".
     */
    public static boolean isExceptional(Context context, String sound, String term, String answer){
        if(term.startsWith("zh"))
            term = "zh";
        String[] exlist = context.getResources().getStringArray(R.array.array_exception_terms);

        for(int i = 0; i < exlist.length; i++){
            if(exlist[i].equals(answer + "_" + sound)){
                return true;
            }
        }
        exlist = context.getResources().getStringArray(R.array.array_exception_sound);

        for(int i = 0; i < exlist.length; i++){
            if(exlist[i].equals(term + "_" + sound)){
                return true;
            }
        }

        return false;
    }
    /**
     * True when the term bean has a blank title in either language, so the pair cannot be shown in
     * both languages.
     */
    public static boolean isExceptional(Context context, TermBean tb, String term, String answer){
        if("".equals(tb.getTitle(term).trim()) || "".equals(tb.getTitle(answer).trim()))
            return true;

        return false;
    }

    /**
     * Same blank check on an already built Term, using its term and translation text.
     */
    public static boolean isExceptional(Context context, Term t){
        if("".equals(t.getTerm().trim()) || "".equals(t.getTranslate().trim()))
            return true;

        return false;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input gives
     * "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    // method to send feedback
    public static void sendFeedback(final Context context) {
        // Fills the email subject template: "$2" becomes the app's name followed by its English
        // name in brackets, and "$1" becomes the feedback word.
        sendFeedback(context, context.getString(R.string.feedback_email).replace("$2", context.getString(R.string.app_name2) + " (" + context.getString(R.string.en_name) + ")").replace("$1", context.getString(R.string.feedback)));
    }
    /**
     * Opens an email draft to feedback_email with the given subject and a body of app version,
     * device model, OS version and language settings. default_lang and default_country are printed
     * as they stand, even when null. Any failure, including a missing mail app, is printed and
     * ignored.
     */
    public static void sendFeedback(final Context context, String desc) {
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            if (!model.startsWith(manufacturer)) {
                model = capitalize(manufacturer) + " " + model;
            } else {
                model = capitalize(model);
            }
            String body = context.getString(R.string.debug_msg) + "\n---------------------------------------------------";
            body += "\nApp version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            body += "\nModel: " + model;
            body += "\nOS version: " + Build.VERSION.RELEASE;
            body += "\nUser language: " +  getPreferredLanguageSetting(context);
            body += "\nLearning language: " + getLearnLanguageSetting(context);
            body += "\nDevice language: " + default_lang;
            body += "\nISO Country Code: " + default_country;
            body += "\n\n";

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedback_email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, desc + "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(emailIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Streams a raw sound resource through AudioTrack at 90% of the device's native output rate,
     * skipping the first 72 bytes of the file. E.g. a 48000 Hz native rate plays at 43200 Hz,
     * lowering both speed and pitch.
     */
    public static void testPlay(Context c, int id){
        AssetFileDescriptor fd = c.getResources().openRawResourceFd(id);
        int file_size = (int) fd.getLength();//returns the file size in bytes
        byte[] data = new byte[file_size - 72];
        AudioTrack track = null;
        try (fd; InputStream is = c.getResources().openRawResource(id)) {
            // skip the wave header
            is.skip(72);

            // The minimum buffer size for 16-bit stereo at the native rate is used as the track's
            // streaming buffer.
            int bufsize = AudioTrack.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC),
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC),
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufsize,
                    AudioTrack.MODE_STREAM);
            track.setPlaybackRate((int) (AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) * 0.9f));

            //Start playback
            int i = 0;
            int k;
            track.play();
            while (i < file_size && (k = is.read(data, 0, 1024)) != -1)
            {
                i += k;
                track.write(data, 0, k);
            }
            track.stop();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (track != null) track.release();
        }
    }

    /**
     * If the market_link2 resource ends with "=", the package name is appended as the query value;
     * otherwise the resource is used whole.
     */
    public static String getShareLink(Context c) {
        if(c.getString(R.string.market_link2).endsWith("="))
            return c.getString(R.string.market_link2) + c.getPackageName();
        else
            return c.getString(R.string.market_link2);
    }
    /**
     * Returns the share link loaded by loadConfig; the context is not used.
     */
    public static String getShareLink2(Context c) {
        return shareLink;
    }
    /**
     * A non-empty appLink from the configuration wins; otherwise the link is the market_link
     * resource plus the package name.
     */
    public static String getAppLink(Context c) {
        if(appLink.length() > 0)
            return appLink;
        return c.getString(R.string.market_link) + c.getPackageName();
    }

    /**
     * Opens the store page with request code RATE_NOW; if no activity can handle the first link,
     * the market_link2 form from getShareLink is tried instead.
     */
    public static void routeToAppStore(Activity act) {
        try {
            act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(act))), RATE_NOW);
        } catch (Exception anf) {
            act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(act))), RATE_NOW);
        }
    }

    /**
     * Same fallback as routeToAppStore without requesting a result, for callers that finish right
     * after.
     */
    public static void routeToAppStore2(Activity act) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(act))));
        } catch (Exception anf) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(act))));
        }
    }

    /**
     * Picks the dictionary app package for a language pair. The phrase language decides first;
     * English phrases then use the translation language, ending in a general English dictionary.
     * Chinese phrases always get the same package. An unlisted phrase language returns "".
     */
    public static String getDictionaryPackage(String term, String answer, Context context){
        if(term.startsWith("it"))
            return context.getString(R.string.ei_dict);
        if(term.startsWith("ja"))
            return context.getString(R.string.ej_dict);
        if(term.startsWith("ko"))
            return context.getString(R.string.ek_dict);
        if(term.startsWith("es"))
            return context.getString(R.string.es_dict);

        if(term.startsWith("en")) {
            if(answer.startsWith("zh"))
                return context.getString(R.string.ec_dict);
            if(answer.startsWith("de"))
                return context.getString(R.string.eg_dict);
            if(answer.startsWith("fr"))
                return context.getString(R.string.ef_dict);
            if(answer.startsWith("el"))
                return context.getString(R.string.ee_dict);
            if(answer.startsWith("nl"))
                return context.getString(R.string.en_dict);
            if(answer.startsWith("tr"))
                return context.getString(R.string.et_dict);
            if(answer.startsWith("ru"))
                return context.getString(R.string.er_dict);
            if(answer.startsWith("pt"))
                return context.getString(R.string.ep_dict);
            if(answer.startsWith("ja"))
                return context.getString(R.string.ej_dict);
            if(answer.startsWith("ko"))
                return context.getString(R.string.ek_dict);
            if(answer.startsWith("es"))
                return context.getString(R.string.es_dict);
            if(answer.startsWith("it"))
                return context.getString(R.string.ei_dict);
            if(answer.startsWith("ar"))
                return context.getString(R.string.ea_dict);
            return context.getString(R.string.eng_dict);
        }

        if(term.startsWith("de"))
            return context.getString(R.string.eg_dict);
        if(term.startsWith("fr"))
            return context.getString(R.string.ef_dict);
        if(term.startsWith("zh")) {
            if(answer.startsWith("en"))
                return context.getString(R.string.ec_dict);
            return context.getString(R.string.ec_dict);
        }
        if(term.startsWith("nl"))
            return context.getString(R.string.en_dict);
        if(term.startsWith("ru"))
            return context.getString(R.string.er_dict);
        if(term.startsWith("tr"))
            return context.getString(R.string.et_dict);
        if(term.startsWith("pt"))
            return context.getString(R.string.ep_dict);
        if(term.startsWith("el"))
            return context.getString(R.string.ee_dict);
        if(term.startsWith("ar"))
            return context.getString(R.string.ea_dict);



        if(term.startsWith("hi"))
            return context.getString(R.string.ehi_dict);
        if(term.startsWith("id"))
            return context.getString(R.string.eid_dict);
        if(term.startsWith("vi"))
            return context.getString(R.string.evi_dict);
        if(term.startsWith("th"))
            return context.getString(R.string.eth_dict);
        return "";
    }
    /**
     * A dictionary app set by the configuration overrides everything; otherwise the same fixed
     * package is returned for every language pair.
     */
    public static String getOpenDictionaryPackage(String phraseLanguage,String translationLanguage,Context context){
        if(dict_app!=null && dict_app.length()>0){
            return dict_app;
        }else {

            return context.getString(R.string.ec_dict);

        }
    }

    /**
     * Returns the configured dictLink when non-empty; otherwise chooses a link resource by phrase
     * language, then by translation language for English, German, French and Chinese phrases. E.g.
     * German with a Chinese translation picks gc_dict_link. An unlisted phrase language gives "".
     */
    public static String getDictionaryPackageLink(String phraseLanguage,String translationLanguage,Context context){
        if(dictLink!=null && dictLink.length()>0){
            return dictLink;
        }else {
            String dict_link = "";

            if(phraseLanguage.startsWith("it")){
                dict_link = context.getString(R.string.ei_dict_link);

            }else if(phraseLanguage.startsWith("ja")){
                dict_link = context.getString(R.string.ej_dict_link);

            }else if(phraseLanguage.startsWith("ko")){
                dict_link = context.getString(R.string.ek_dict_link);

            }else if(phraseLanguage.startsWith("es")){
                dict_link = context.getString(R.string.es_dict_link);

            }else if(phraseLanguage.startsWith("en")){
                if(translationLanguage.startsWith("zh")) {
                    dict_link = context.getString(R.string.ec_dict_link);
                }else if(translationLanguage.startsWith("de")) {
                    dict_link = context.getString(R.string.eg_dict_link);
                }else if(translationLanguage.startsWith("fr")) {
                    dict_link = context.getString(R.string.ef_dict_link);
                }else if(translationLanguage.startsWith("el")) {
                    dict_link = context.getString(R.string.ee_dict_link);
                }else if(translationLanguage.startsWith("nl")) {
                    dict_link = context.getString(R.string.en_dict_link);
                }else if(translationLanguage.startsWith("tr")) {
                    dict_link = context.getString(R.string.et_dict_link);
                }else if(translationLanguage.startsWith("ru")) {
                    dict_link = context.getString(R.string.er_dict_link);
                }else if(translationLanguage.startsWith("pt")) {
                    dict_link = context.getString(R.string.ep_dict_link);
                }else if(translationLanguage.startsWith("ja")) {
                    dict_link = context.getString(R.string.ej_dict_link);
                }else if(translationLanguage.startsWith("ko")) {
                    dict_link = context.getString(R.string.ek_dict_link);
                }else if(translationLanguage.startsWith("es")) {
                    dict_link = context.getString(R.string.es_dict_link);
                }else if(translationLanguage.startsWith("it")) {
                    dict_link = context.getString(R.string.ei_dict_link);
                }else if(translationLanguage.startsWith("ar")) {
                    dict_link = context.getString(R.string.ea_dict_link);
                }else
                {
                    dict_link = context.getString(R.string.eng_dict_link);
                }

            }else if(phraseLanguage.startsWith("de")) {
                dict_link = context.getString(R.string.eg_dict_link);
                if(translationLanguage.startsWith("zh")) {
                    dict_link = context.getString(R.string.gc_dict_link);
                }else
                {
                    dict_link = context.getString(R.string.eg_dict_link);
                }
            }else if(phraseLanguage.startsWith("fr")) {
                dict_link = context.getString(R.string.ef_dict_link);
                if(translationLanguage.startsWith("zh")) {
                    dict_link = context.getString(R.string.fc_dict_link);
                }else
                {
                    dict_link = context.getString(R.string.ef_dict_link);
                }
            }else if(phraseLanguage.startsWith("zh")) {

                // For Chinese phrases the English-Chinese link is the default; only French or
                // German translations pick another link.
                dict_link = context.getString(R.string.ec_dict_link);
                if(translationLanguage.startsWith("en")) {
                    dict_link = context.getString(R.string.ec_dict_link);
                }else if(translationLanguage.startsWith("fr")) {
                    dict_link = context.getString(R.string.fc_dict_link);
                }else if(translationLanguage.startsWith("de")) {
                    dict_link = context.getString(R.string.gc_dict_link);
                }

            }else {

                if(phraseLanguage.startsWith("nl")) {
                    dict_link = context.getString(R.string.en_dict_link);

                }else if(phraseLanguage.startsWith("ru"))
                {
                    dict_link = context.getString(R.string.er_dict_link);
                }else if(phraseLanguage.startsWith("tr"))
                {
                    dict_link = context.getString(R.string.et_dict_link);
                }else if(phraseLanguage.startsWith("pt"))
                {
                    dict_link = context.getString(R.string.ep_dict_link);
                }else if(phraseLanguage.startsWith("el"))
                {
                    dict_link = context.getString(R.string.ee_dict_link);
                }else if(phraseLanguage.startsWith("ar"))
                {
                    dict_link = context.getString(R.string.ea_dict_link);
                }else if(phraseLanguage.startsWith("hi"))
                {
                    dict_link = context.getString(R.string.ehi_dict_link);
                }else if(phraseLanguage.startsWith("id"))
                {
                    dict_link = context.getString(R.string.eid_dict_link);
                }else if(phraseLanguage.startsWith("vi"))
                {
                    dict_link = context.getString(R.string.evi_dict_link);
                }else if(phraseLanguage.startsWith("th"))
                {
                    dict_link = context.getString(R.string.eth_dict_link);
                }else {

                    dict_link="";

                }



            }
            return dict_link;
        }
    }



    //with pronunciation

    public static boolean hasReading(String phraseLanguage){
        // Lists the codes treated as having a reading, accepting both the underscore and hyphen
        // spellings of the Chinese codes. The language list helpers and
        // getPreferredLanguageSetting use it to decide whether the learn language must be kept out
        // of the preferred choices.
        return phraseLanguage.equals("en")
                || phraseLanguage.equals("en_US")
                || phraseLanguage.equals("en_GB")
                || phraseLanguage.equals("en_UK")
                || phraseLanguage.equals("zh-Hant")
                || phraseLanguage.equals("zh_Hant")
                || phraseLanguage.equals("zh-Hans")
                || phraseLanguage.equals("zh_Hans")
                || phraseLanguage.equals("ja")
                || phraseLanguage.equals("ko")
                || phraseLanguage.equals("ru")
                || phraseLanguage.equals("el")
                || phraseLanguage.equals("ar")

                || phraseLanguage.equals("th")
                || phraseLanguage.equals("hi");

    }

    /**
     * True only for the four Chinese spellings, both simplified and traditional.
     */
    public static boolean setTypeface(String phraseLanguage){
        return phraseLanguage.equals("zh-Hant")
                ||phraseLanguage.equals("zh_Hant")
                ||phraseLanguage.equals("zh-Hans")
                ||phraseLanguage.equals("zh_Hans");

    }

    /**
     * nextDouble is uniform in [0, 1), so this returns true about half the time.
     */
    public static boolean showSearchAds(){
        double seed = new Random().nextDouble();
        appendLog("seed=" + seed);
        if(seed >= 0.5) {
            return true;
        }
        else
            return false;
    }

    /**
     * Turns tap_count into a percentage chance for a reward ad: 0 taps give 0%, 1-2 give 10%, each
     * further two taps add 10 up to 70% after 12. Large screens halve it, and reward_ad_limit caps
     * it. E.g. 5 taps on a large screen: 30, halved to 15, so draws 0-14 of 0-99 succeed.
     */
    public static boolean showRewardAds(){
        long limit = 0;

        if (tap_count <= 0) {
            limit = 0;
        } else if (tap_count <= 2) {
            limit = 10;
        } else if (tap_count <= 4) {
            limit = 20;
        } else if (tap_count <= 6) {
            limit = 30;
        } else if (tap_count <= 8) {
            limit = 40;
        } else if (tap_count <= 10) {
            limit = 50;
        } else if (tap_count <= 12) {
            limit = 60;
        } else {
            limit = 70;
        }

        try {
            if(mContext!=null && isLargeScreen((Activity)mContext))

                {
                // Integer division on the long, so an odd value rounds down, e.g. 70 becomes 35.
                limit =limit/2;
                }
        } catch (Exception e) {
        }

        if(limit >reward_ad_limit)
            limit=reward_ad_limit;

        // nextInt(100) gives 0 to 99, so a limit of L succeeds for exactly L of the 100 values; a
        // limit of 0 never shows an ad.
        double seed = new Random().nextInt(100);
        appendLog("seed=" + seed);
        if(seed < limit) {
            return true;
        }
        else
            return false;
    }



    /**
     * Same scheme as showRewardAds with a steeper table: 10, 20, 40, 60, 80, then 100% after 10
     * taps, capped by native_ad_limit and with no large-screen halving. E.g. 7 taps give 60, so
     * seed values 0-59 succeed.
     */
    public static boolean showNativeAds(){
        long limit = 0;

        if (tap_count <= 0) {
            limit = 0;
        } else if (tap_count <= 2) {
            limit = 10;
        } else if (tap_count <= 4) {
            limit = 20;
        } else if (tap_count <= 6) {
            limit = 40;
        } else if (tap_count <= 8) {
            limit = 60;
        } else if (tap_count <= 10) {
            limit = 80;
        } else {
            limit = 100;
        }

        if(limit >native_ad_limit)
            limit=native_ad_limit;

        double seed = new Random().nextInt(100);
        appendLog("seed=" + seed + " "+ limit);
        if(seed < limit) {
            return true;
        }
        else
            return false;
    }

    /**
     * Returns true about three times in four: a uniform draw in [0, 1) is at least 0.25 with
     * probability 0.75.
     */
    public static boolean showAds(){
        double seed = new Random().nextDouble();
        appendLog("seed=" + seed);
        if(seed >= 0.25) {
            return true;
        }
        else
            return false;
    }

    /**
     * True when the current time falls between two fixed calendar instants: the start day at
     * 00:00:00 and the end day at 23:59:59. The milliseconds of the moment of the call are kept in
     * both bounds.
     */
    public static boolean inPeriod(){
       // 11 is specified in Calendar to represent month

        Calendar cal = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.DAY_OF_MONTH,23);
        currentCal.set(Calendar.MONTH, 11);
        currentCal.set(Calendar.YEAR,2014);
        currentCal.set(Calendar.HOUR_OF_DAY,0);
        currentCal.set(Calendar.MINUTE,0);
        currentCal.set(Calendar.SECOND,0);
        Calendar expiredCal = Calendar.getInstance();
        expiredCal.set(Calendar.DAY_OF_MONTH,29);
        expiredCal.set(Calendar.MONTH, 11);
        expiredCal.set(Calendar.YEAR,2014);
        expiredCal.set(Calendar.HOUR_OF_DAY,23);
        expiredCal.set(Calendar.MINUTE,59);
        expiredCal.set(Calendar.SECOND,59);
        if(cal.getTimeInMillis()>=currentCal.getTimeInMillis()&&cal.getTimeInMillis()<=expiredCal.getTimeInMillis())

            return true;
        else
        return false;
    }

    /**
     * Checks only the active network; null means no network at all.
     */
    public static boolean checkConnection(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Builds an ad id from the ads_prefix resource and the two language codes. Chinese codes
     * become "zht" or "zhs", and any region after "_" or "-" is dropped. E.g. learning "zh_Hant"
     * with preferred "es_ES" gives prefix + "bvl_zht_es_phrase_android".
     */
    public static String getAdsId(Context context){
        // ads id: ads prefix + bvl_<learn language>_<preferred language>_phrase_android
        String lang_to_learn_c= getLearnLanguageSetting(context);
        String lang_native_c = getPreferredLanguageSetting(context);

        if(lang_to_learn_c.equals("zh_Hant"))
        {
            lang_to_learn_c="zht";
        }else if(lang_to_learn_c.equals("zh_Hans")){
            lang_to_learn_c="zhs";
        }

        if(lang_to_learn_c.contains("_"))
        {
            lang_to_learn_c = lang_to_learn_c.substring(0,lang_to_learn_c.indexOf("_"));
        }else if(lang_to_learn_c.contains("-"))
        {
            lang_to_learn_c = lang_to_learn_c.substring(0,lang_to_learn_c.indexOf("-"));
        }

        if(lang_native_c.equals("zh_Hant"))
        {
            lang_native_c="zht";
        }else if(lang_native_c.equals("zh_Hans")){
            lang_native_c="zhs";
        }



        if(lang_native_c.contains("_"))
        {
            lang_native_c = lang_native_c.substring(0,lang_native_c.indexOf("_"));
        }else if(lang_native_c.contains("-"))
        {
            lang_native_c = lang_native_c.substring(0,lang_native_c.indexOf("-"));
        }
        return context.getString(R.string.ads_prefix)+"bvl_"+lang_to_learn_c+"_"+lang_native_c+"_phrase_android";
    }

    /**
     * Checks for a complete downloaded picture pack, "<lang>_pic.jpg", whose length must equal the
     * "<lang>_size_zipped" integer resource. External storage is checked first, then the app's
     * internal data folder. A file of any other length is deleted so it can be downloaded again.
     * All Chinese codes share the "zh" pack.
     */
    public static boolean hasZipFile(Context context, String lang_to_learn_c) {

        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }
        int zip_size_on_disk = context.getResources().getInteger(getResource(context, lang_to_learn_c + "_size_zipped", "integer"));

        boolean external_flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (external_flag) {
            try {
                // The app's external files dir with "/files" removed gives its package-level
                // external folder. A null result from
                // getExternalFilesDir throws and is caught, which falls through to internal
                // storage.
                String destinationPath = context.getExternalFilesDir(null).getPath();
                destinationPath = destinationPath.replace("/files", "");
                destinationPath += "/";

                File destinationDir = new File(destinationPath);
                if (destinationDir.exists()) {

                    destinationPath = destinationDir+File.separator+lang_to_learn_c + "_pic.jpg";

                    File zipFile = new File(destinationPath);
                    if (zipFile.isFile()) {
                        if (zipFile.length() == zip_size_on_disk) {
                            return true;
                        } else {
                            // incomplete or outdated zip
                            zipFile.delete();
                                }
                    }
                }
            } catch (Exception e) {}
        }

        // Fallback location: the fixed internal data path built from the package name.
        String destinationPath = "/data/data/" + context.getPackageName()+"/";
        File destinationDir = new File(destinationPath);
        if (destinationDir.exists()) {
            destinationPath = destinationDir + File.separator + lang_to_learn_c + "_pic.jpg";

            File zipFile = new File(destinationPath);
            if (zipFile.isFile()) {
                if (zipFile.length() == zip_size_on_disk) {
                    return true;
                } else {
                    zipFile.delete();
                }
            }
        }
        return false;
    }

    /**
     * Same size check as hasZipFile, but returns the folder that holds the complete pack (with a
     * trailing separator), or "" when none does; a wrong-sized file is left in place here.
     */
    public static String getZipFile(Context context, String lang_to_learn_c) {
        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }
        int zip_size_on_disk = context.getResources().getInteger(getResource(context, lang_to_learn_c + "_size_zipped", "integer"));
        boolean external_flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (external_flag) {
            try {
                String destinationPath = context.getExternalFilesDir(null).getPath();//external files dir
                destinationPath = destinationPath.replace("/files", "");
                destinationPath += "/";

                File destinationDir = new File(destinationPath);
                if (destinationDir.exists()) {

                    destinationPath = destinationDir + File.separator + lang_to_learn_c + "_pic.jpg";

                    File zipFile = new File(destinationPath);
                    if (zipFile.isFile()) {
                        if (zipFile.length() == zip_size_on_disk) {
                            return destinationDir+ File.separator;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        String destinationPath = "/data/data/" + context.getPackageName() + "/";
        File destinationDir = new File(destinationPath);
        if (destinationDir.exists()) {
            destinationPath = destinationDir + File.separator + lang_to_learn_c + "_pic.jpg";

            File zipFile = new File(destinationPath);
            if (zipFile.isFile()) {
                if (zipFile.length() == zip_size_on_disk) {
                    return destinationDir+ File.separator;
                }
            }
        }
        return "";
    }

    /**
     * Chooses where to download and unpack a picture pack. External storage is used when mounted
     * and its free space exceeds 1.1 times the zipped plus unpacked size, then internal storage
     * under the same margin. E.g. 50,000,000 zipped and 120,000,000 unpacked bytes need more than
     * 187,000,000 free. Returns "" when neither has room.
     */
    public static String setZipPath(Context context, String lang_to_learn_c) {

        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }

        String destinationPath = "";

        boolean external_flag = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String path = context.getExternalFilesDir(null).getPath();
                path = path.replace("/files", "");
                destinationPath = path + "/";

                external_flag = true;
            } catch (Exception e) {
            }
        }

        int size_zipped_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size_zipped", "integer"));
        int size_in_app_data_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size", "integer"));

        double internal_free_space = AvailableSpaceHandler.getInternalAvailableSpaceInBytes();
        double external_free_space = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context);


        if (external_flag && (external_free_space > (size_zipped_c+size_in_app_data_c)*1.1)) {
            try {

                File destinationDir = new File(destinationPath);
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                appendLog(destinationPath + " sd");
                return destinationPath;
            } catch (Exception e) {
            }
        }

        if ((internal_free_space > (size_zipped_c+size_in_app_data_c)*1.1)) {
            String destinationPath_c = "/data/data/" + context.getPackageName()+"/";
            File destination_c = new File(destinationPath_c);
            if (!destination_c.exists()) {
                destination_c.mkdirs();
            }
            appendLog(destinationPath_c + " root");
            return destinationPath_c;
        }

        return "";
    }



    /**
     * Same choice as setZipPath but reserves room only for the zipped file: 1.1 times size_zipped,
     * e.g. more than 55,000,000 bytes for a 50,000,000-byte zip.
     */
    public static String setZipPath2(Context context, String lang_to_learn_c) {

        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }

        String destinationPath = "";

        boolean external_flag = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String path = context.getExternalFilesDir(null).getPath();
                path = path.replace("/files", "");
                destinationPath = path + "/";

                external_flag = true;
            } catch (Exception e) {
            }
        }

        int size_zipped_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size_zipped", "integer"));
        int size_in_app_data_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size", "integer"));

        double internal_free_space = AvailableSpaceHandler.getInternalAvailableSpaceInBytes();
        double external_free_space = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context);


        if (external_flag && (external_free_space > (size_zipped_c)*1.1)) {
            try {

                File destinationDir = new File(destinationPath);
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                return destinationPath;
            } catch (Exception e) {
            }
        }

        if ((internal_free_space > (size_zipped_c)*1.1)) {
            String destinationPath_c = "/data/data/" + context.getPackageName()+"/";
            File destination_c = new File(destinationPath_c);
            if (!destination_c.exists()) {
                destination_c.mkdirs();
            }
            return destinationPath_c;
        }

        return "";
    }

    /**
     * True when a sound folder for the language exists, on external storage first and then
     * internal; only Chinese codes are shortened (to "zh"), other codes are used as given.
     */
    public static boolean hasExtraSoundFile(Context context, String lang) {

        if(lang.startsWith("zh"))
        {
            lang="zh";
        }



        String state = Environment.getExternalStorageState();
        appendLog(state + " hasExtraSoundFile " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = context.getExternalFilesDir(null).getPath();
                path = path.replace("/files", "");
                path += "/sound" + "/" + lang + "/";
                File destination_c = new File(path);
                if (destination_c.exists()) {
                    return true;

                }
            } catch (Exception e) {
            }
        }

        String destinationPath = "/data/data/" + context.getPackageName() + "/sound" + "/" + lang + "/";
        File destination_c = new File(destinationPath);
        if (destination_c.exists()) {
            return true;

        }

        return false;



    }

    /**
     * Returns the existing sound folder for a language, looking on external storage first, then
     * internal. The region is removed first, so "zh_Hant" and "en-US" look in "zh" and "en". If
     * neither folder exists, setSoundPath2 returns the path where it should be created.
     */
    public static String getExtraSoundFilePath(Context context, String lang) {
        if(lang.contains("_")) {
            lang=lang.substring(0, lang.indexOf("_"));
        }else if(lang.contains("-")) {
            lang=lang.substring(0, lang.indexOf("-"));
        }



        String state = Environment.getExternalStorageState();
        appendLog(state + " getExtraSoundFilePath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = context.getExternalFilesDir(null).getPath();
                path = path.replace("/files", "");
                path += "/sound" + "/" + lang + "/";
                File destination_c = new File(path);
                if (destination_c.exists()) {
                    return path;

                }
            } catch (Exception e) {
            }
        }

        String destinationPath = "/data/data/" + context.getPackageName() + "/sound" + "/" + lang + "/";
        File destination_c = new File(destinationPath);
        if (destination_c.exists()) {
            return destinationPath;

        }

        // no sound pack found yet: return the path to download it to
        return setSoundPath2(context, lang);
    }

    /**
     * Returns the sound folder for a language, preferring external storage, where the full path is
     * created; no free-space check is made. Internal storage is used when external is not mounted
     * or its path cannot be found.
     */
    public static String setSoundPath2(Context context, String lang) {
        if(lang.contains("_")) {
            lang=lang.substring(0, lang.indexOf("_"));
        }else if(lang.contains("-")) {
            lang=lang.substring(0, lang.indexOf("-"));
        }
        String state = Environment.getExternalStorageState();
        appendLog(state + " setSoundPath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String destinationPath = context.getExternalFilesDir(null).getPath();
                destinationPath = destinationPath.replace("/files", "");

                destinationPath += "/sound" + "/" + lang + "/";


                File destination = new File(destinationPath);
                if (!destination.exists()) {
                    destination.mkdirs();
                }
                // The returned path ends in "/sound/<lang>/", the folder just created.
                return destinationPath;
            } catch (Exception e) {
            }
        }


        // On internal storage only the shared sound folder is created here; the language folder at
        // the end of the returned path may not exist yet.
        String destinationPath = "/data/data/" + context.getPackageName()+"/sound" + "/";
        File destination = new File(destinationPath);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        return destinationPath+lang+"/";

    }





    /**
     * Like setSoundPath2, but requires free space above 1.1 times the "<lang>_size" integer
     * resource on the chosen storage. It creates only the shared sound folder. When neither
     * storage has room it shows a toast with the required size and returns "".
     */
    public static String setSoundPath(Context context, String lang) {

        if(lang.startsWith("zh"))
        {
            lang="zh";
        }


        String destinationPath = "";

        String state = Environment.getExternalStorageState();
        appendLog(state + " setSoundPath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        boolean external_flag = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = context.getExternalFilesDir(null).getPath();
                path = path.replace("/files", "");
                destinationPath = path + "/sound" +"/";
                external_flag = true;
            } catch (Exception e) {
            }
        }

        int size_in_app_data_c=context.getResources().getInteger(getResource(context, lang+"_size", "integer"));

        double internal_free_space = AvailableSpaceHandler.getInternalAvailableSpaceInBytes();
        double external_free_space = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context);


        if (external_flag && (external_free_space > (size_in_app_data_c)*1.1)) {
            try {

                File destinationDir = new File(destinationPath);
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                return destinationPath+lang+"/";
            } catch (Exception e) {
            }
        }

        if ((internal_free_space > size_in_app_data_c*1.1)) {
            String destinationPath_c = "/data/data/" + context.getPackageName()+"/sound" + "/";
            File destination_c = new File(destinationPath_c);
            if (!destination_c.exists()) {
                destination_c.mkdirs();
            }
            return destinationPath_c+lang+"/";
        }else
        {
            // The "%" in the message is replaced with the required byte count as a double, e.g. a
            // 1000-byte pack shows as about 1100.
            Toast.makeText(context, context.getString(R.string.msg_no_space).replace("%",""+size_in_app_data_c*1.1), Toast.LENGTH_SHORT).show();
        }

        return "";
    }

    /**
     * Builds the sound path under a destination chosen by the caller; destinationPath must end
     * with a separator because "sound/" is appended directly.
     */
    public static String setSoundPath(Context context, String lang, String destinationPath) {
        if(lang.startsWith("zh"))
        {
            lang="zh";
        }

        destinationPath += "sound" +"/";
        File destinationDir = new File(destinationPath);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        return destinationPath+lang+"/";
    }


    /**
     * Case-insensitive membership test against the extra-language resource array.
     */
    public static boolean isExtraLang(Context context, String lang) {
        String[] lang_extra = context.getResources().getStringArray(R.array.array_language_extra);
        for(String lang_c:lang_extra)
        {
            if(lang_c.equalsIgnoreCase(lang)){
                return true;
            }
        }
        return false;
    }

    /**
     * Launches the dictionary app when installed; otherwise asks whether to open its store page.
     * Any failure, including a package without a launch intent, ends silently.
     */
    public static void openDict(final Activity activity, final String packageDict) {

        try {
            if (isExist(packageDict,activity)) {
                sendTrackerEvent(activity, "App Corner action", "Launch Dictionary App", ""+ Build.VERSION.RELEASE,1L);
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageDict);
                if (intent != null) {
                    // CLEAR_TOP brings an existing dictionary activity forward instead of stacking
                    // a new one.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }

            } else {
                sendTrackerEvent(activity, "App Corner action", "Go to App Store", ""+ Build.VERSION.RELEASE,1L);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        activity);

                DialogInterface.OnClickListener onOkBtListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        openNewApp(activity,packageDict);
                    }
                };
                DialogInterface.OnClickListener onLaterBtListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                };

                alertDialogBuilder.setMessage(R.string.dict_msg);
                alertDialogBuilder.setPositiveButton(activity.getString(R.string.dict_option_ok), onOkBtListener);
                alertDialogBuilder.setNeutralButton(activity.getString(R.string.dict_option_later), onLaterBtListener);

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(true);

                // show it
                alertDialog.show();

            }
        }catch (Exception ee){

        }
    }

    /**
     * Opens the store page of the given package.
     */
    public static void openNewApp(Activity activity,String packageDict) {
        try {
            sendTrackerEvent(activity, "Track rating", "Go to App Store New App", "",1L);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link) + packageDict)));
        }catch(Exception e){
            // If the store intent cannot start, homePage is opened with Custom Tabs extras
            // instead. The SESSION key must be present, even holding a null binder, for the URL to
            // open in a custom tab. When homePage cannot be opened either, nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            Bundle b = new Bundle();
            b.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
            intent.putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, activity.getResources().getColor(R.color.theme_color));// set toolbar color
            intent.putExtras(b);
            try {
                activity.startActivity(intent);
            }catch(Exception ee){
                appendLog(ee);
            }
        }
    }

    /**
     * Shows at most one update dialog based on the configuration map and returns whether the
     * caller may continue; false means a forced dialog is on screen that finishes the activity
     * when tapped. When isCheckUpdate is true and no update dialog was shown, a "latest version"
     * dialog appears instead. Numeric values are parsed without a guard, so a non-numeric value
     * throws out of the method.
     */
    public static boolean checkUpdateInformation(final Activity curAc, HashMap<String, String> config, boolean isCheckUpdate){
        int appUpdate = -1;
        int newAppUpdate = -1;
        int minOS = 0;
        String appLink = "";
        // false only once a forced update dialog has been set up
        boolean canContinue = true;
        // an update dialog on screen suppresses the "latest version" dialog
        boolean isDialogShown = false;
        String msg;
        final String link;

        if(config.containsKey("appUpdate")) appUpdate = Integer.parseInt(config.get("appUpdate"));
        if(config.containsKey("newAppUpdate")) newAppUpdate = Integer.parseInt(config.get("newAppUpdate"));
        if(config.containsKey("minOS")) minOS = Integer.parseInt(config.get("minOS"));
        if(config.containsKey("appLink")) appLink = config.get("appLink");

        // Every update dialog needs minOS from the configuration to be positive and no higher than
        // the device's API level; without minOS only the latest-version dialog can appear.
        if((Build.VERSION.SDK_INT >= minOS) && (minOS > 0)){
            // Moving to another app is offered only while that app is not installed; newAppUpdate
            // 1 is optional and 2 is forced.
            if((newAppUpdate > 0) && (appLink.length() > 0) && !isExist(appLink, curAc)){
                msg = config.get("newAppMessage");
                link = config.get("appLink");
                if(msg == null){
                    if(newAppUpdate == 1){
                        msg = curAc.getString(R.string.upgrade_alert);
                    }else{
                        msg = curAc.getString(R.string.upgrade_alert_force);
                    }
                }
                final String finalMsg = msg;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(curAc);

                    builder.setTitle(R.string.upgrade_title);

                    // Forced move: one non-cancelable button opens the new app's page, sets
                    // RESULT_OK with a "close" extra and finishes this activity.
                    if(newAppUpdate == 2){
                        DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sendTrackerEvent(curAc, "Track rating", "Tap Download New App", "2", 1);
                                openNewApp(curAc, link);
                                Intent it = new Intent();
                                curAc.setResult(Activity.RESULT_OK, it);
                                Bundle bd = new Bundle();
                                bd.putBoolean("close", true);
                                it.putExtras(bd);
                                curAc.finish();
                            }
                        };
                        builder.setMessage(finalMsg);
                        builder.setNeutralButton(curAc.getString(R.string.ok), okAction);
                        canContinue = false;
                    }else{
                        DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sendTrackerEvent(curAc, "Track rating", "Tap Download New App", "1", 1);
                                openNewApp(curAc, link);
                            }
                        };
                        DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendTrackerEvent(curAc, "Track rating", "Cancel Download New App", "1", 1);
                                dialog.cancel();
                            }
                        };
                        builder.setMessage(finalMsg);
                        builder.setPositiveButton(curAc.getString(R.string.ok), okAction);
                        builder.setNeutralButton(curAc.getString(R.string.download_later), cancelAction);
                        canContinue = true;
                    }
                    AlertDialog alert = builder.create();
                    if(newAppUpdate == 2){
                        alert.setCancelable(false);
                    }else{
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendTrackerEvent(curAc, "Track rating", "Cancel Download New App", "1", 1);
                            }
                        });
                    }
                    isDialogShown = true;
                    alert.show();
                }catch (Exception e){
                    appendLog(e);
                }
            }else if(((appUpdate > 0) || isCheckUpdate) && config.containsKey("appUpdate")){
                String curVer = "";
                try {
                    curVer = curAc.getPackageManager().getPackageInfo(curAc.getPackageName(), 0).versionName;
                }catch (Exception e){
                    appendLog(e);
                }
                if(!curVer.equals(config.get("version"))){
                    if((appUpdate > 0) || isCheckUpdate){
                        boolean isNeedUpdate = false;
                        // An unknown current version (empty string) always counts as needing the
                        // update.
                        if(!curVer.equals("")){
                            String[] tmpArr = config.get("version").split("\\.");
                            String[] curArr = curVer.split("\\.");
                            // With equally long versions the parts are compared in order, e.g.
                            // server "2.3.1" against installed "2.2.9": majors equal, 3 > 2, so an
                            // update is offered. This branch reads three parts.
                            if(tmpArr.length == curArr.length){
                                if(Integer.parseInt(tmpArr[0]) > Integer.parseInt(curArr[0])){
                                    isNeedUpdate = true;
                                }else if(Integer.parseInt(tmpArr[0]) == Integer.parseInt(curArr[0])){
                                    if(Integer.parseInt(tmpArr[1]) > Integer.parseInt(curArr[1])){
                                        isNeedUpdate = true;
                                    }else if(Integer.parseInt(tmpArr[1]) == Integer.parseInt(curArr[1])){
                                        if(Integer.parseInt(tmpArr[2]) > Integer.parseInt(curArr[2])){
                                            isNeedUpdate = true;
                                        }
                                    }
                                }
                            }else{
                                // Versions with different part counts compare part by part,
                                // padding the shorter with 0, e.g. "2.3" against "2.3.1" compares
                                // 0 with 1 at the third part, so no update.
                                for(int i = 0; i < Math.max(tmpArr.length, curArr.length); i ++){
                                    int first = 0;
                                    int second = 0;
                                    if(i < tmpArr.length) first = Integer.parseInt(tmpArr[i]);
                                    if(i < curArr.length) second = Integer.parseInt(curArr[i]);
                                    if(first > second){
                                        isNeedUpdate = true;
                                        break;
                                    }else if(first < second){
                                        break;
                                    }
                                }
                            }
                        }else{
                            isNeedUpdate = true;
                        }

                        if(isNeedUpdate){
                            // "$" in the message is replaced with the server's version string.
                            msg = curAc.getString(R.string.update_alert).replace("$", config.get("version"));
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(curAc);
                                builder.setTitle(R.string.update_title);
                                // appUpdate 2 makes the dialog forced, with the same
                                // finish-and-close behaviour as the forced new-app dialog; other
                                // values allow "remind later".
                                if(appUpdate == 2){
                                    canContinue = false;
                                    DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            sendTrackerEvent(curAc, "Track rating", "Tap Update App", "2", 1);
                                            routeToAppStore2(curAc);
                                            Intent it = new Intent();
                                            curAc.setResult(Activity.RESULT_OK, it);
                                            Bundle bd = new Bundle();
                                            bd.putBoolean("close", true);
                                            it.putExtras(bd);
                                            curAc.finish();
                                        }
                                    };
                                    builder.setMessage(msg);
                                    builder.setNeutralButton(curAc.getString(R.string.ok), okAction);
                                }else{
                                    DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            sendTrackerEvent(curAc, "Track rating", "Tap Update App", "1", 1);
                                            routeToAppStore2(curAc);
                                        }
                                    };
                                    DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendTrackerEvent(curAc, "Track rating", "Cancel Update App", "1", 1);
                                            dialog.cancel();
                                        }
                                    };
                                    builder.setMessage(msg);
                                    builder.setPositiveButton(curAc.getString(R.string.ok), okAction);
                                    builder.setNeutralButton(curAc.getString(R.string.remind_later), cancelAction);
                                    canContinue = true;
                                }

                                final AlertDialog alert = builder.create();
                                if(appUpdate == 2){
                                    alert.setCancelable(false);
                                }else{
                                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            sendTrackerEvent(curAc, "Track rating", "Cancel Update App", "1", 1);
                                        }
                                    });
                                }
                                alert.show();
                                isDialogShown = true;
                            }catch (Exception e){
                                appendLog(e);
                            }
                        }
                    }
                }
            }
        }

        // Shown only on a manual check where no update dialog appeared, titled with the installed
        // version.
        if(!isDialogShown && isCheckUpdate){
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(curAc);
                builder.setTitle(curAc.getString(R.string.version).replace("%", curAc.getPackageManager().getPackageInfo(curAc.getPackageName(), 0).versionName));
                DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
                builder.setMessage(R.string.version_latest);
                builder.setNeutralButton(curAc.getString(R.string.ok), okAction);
                AlertDialog alert = builder.create();
                alert.show();
            }catch (Exception e){
                appendLog(e);
            }
        }
        return canContinue;
    }

    /**
     * Downloads the remote configuration and reports the result to myHandler. what is 0 after an
     * HTTP 200, -2 for no connection or another status, -3 for an exception. On 0, obj holds the
     * update-related entries. Except for the no-connection case, the method always reloads the
     * stored configuration and fetches the ads configuration before sending. Network calls run on
     * the calling thread, which therefore must not be the main thread.
     */
    public static void getConfiguration(Handler myHandler, final Activity curActivity){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(curActivity);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        HttpURLConnection myConnection = null;
        try {
            if(checkConnection(curActivity)){
                String configLink = curActivity.getString(R.string.config_link);
                URL configURL = new URL(configLink);
                // Fallback chain: if the bundled link fails, try it over https; if that still
                // fails, switch between the two known hosts, and if the switched link fails as
                // well, try it over https.
                if(testLink(curActivity.getString(R.string.config_link)) != HttpURLConnection.HTTP_OK){
                    if(!curActivity.getString(R.string.config_link).startsWith("https://")){
                        configLink = configLink.replace("http://", "https://");
                        configURL = new URL(configLink);
                    }
                }
                if(testLink(configLink) != HttpURLConnection.HTTP_OK){
                    if(curActivity.getString(R.string.config_link).contains("primary-config.example/")){
                        configLink = curActivity.getString(R.string.config_link).replace("primary-config.example/", "mirror-config.example/");
                        configURL = new URL(configLink);
                    }else if(curActivity.getString(R.string.config_link).contains("mirror-config.example/")){
                        configLink = curActivity.getString(R.string.config_link).replace("mirror-config.example/", "primary-config.example/");
                        configURL = new URL(configLink);
                    }
                    if(testLink(configLink) != HttpURLConnection.HTTP_OK){
                        if(!configLink.startsWith("https://")){
                            configLink = configLink.replace("http://", "https://");
                            configURL = new URL(configLink);
                        }
                    }
                }

                if(configLink.startsWith("https://")){
                    myConnection = (HttpsURLConnection) configURL.openConnection();
                }else{
                    myConnection = (HttpURLConnection) configURL.openConnection();
                }
                myConnection.setReadTimeout(session_timeout);
                myConnection.setConnectTimeout(socket_timeout);
                myConnection.setRequestMethod("GET");
                // The User-Agent takes the system http.agent value from its "(" onward and
                // prefixes "Mozilla/5.0 ".
                myConnection.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                if(myConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader inputStream = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    ArrayList<String> sBuffer = new ArrayList<String>();
                    String sLine = null;
                    boolean isVerify = false;
                    while((sLine = inputStream.readLine()) != null){
                        // Comment lines starting with "#" and blank lines are skipped; the verify
                        // line is kept apart from the entries.
                        if((!sLine.startsWith("#")) && (sLine.trim().length() > 0)){
                            appendLog(sLine);
                            if(sLine.startsWith("verify=")){
                                if(sLine.equals("verify=" + curActivity.getPackageName())) isVerify = true;
                            }else{
                                sBuffer.add(sLine);
                            }
                        }
                    }
                    inputStream.close();

                    HashMap<String, String> config = new HashMap<String, String>();
                    // Entries are applied only when the file names this package on its verify
                    // line. Every managed key is removed first, so a key left out of the new file
                    // falls back to its default in loadConfig.
                    if(isVerify){
                        SharedPreferences.Editor clearEditor = shared.edit();
                        clearEditor.remove("config");
                        clearEditor.remove("dictLink");
                        clearEditor.remove("twitPage");
                        clearEditor.remove("twitAppPage");
                        clearEditor.remove("fbPage");
                        clearEditor.remove("fbAppPage");
                        clearEditor.remove("homepage");
                        clearEditor.remove("share");
                        clearEditor.remove("policyLink");
                        clearEditor.remove("instagramPage");
                        clearEditor.remove("email");
                        clearEditor.remove("nativeAdRange");
                        clearEditor.remove("nativeAdLine");
                        clearEditor.remove("nextAdProvider");
                        clearEditor.remove("sessionTimeout");
                        clearEditor.remove("socketTimeout");
                        clearEditor.remove("nativeTimeout");
                        clearEditor.remove("isFullTracker");
                        clearEditor.remove("cacheDate");
                        clearEditor.remove("cacheLife");
                        clearEditor.remove("nativeAdLimit");
                        clearEditor.remove("videoAdLimit");
                        clearEditor.remove("newIAP");
                        clearEditor.remove("recordSendThreshold");
                        clearEditor.remove("ADMOB_NATIVE_ID");
                        clearEditor.remove("FACEBOOK_NATIVE_ID");
                        clearEditor.remove("FLURRY_NATIVE_ID");
                        clearEditor.remove("ADMOB_STANDARD_ID");
                        clearEditor.remove("ADMOB_INTERSTITIAL_ID");
                        clearEditor.remove("ADMOB_REWARDED_VIDEO_ID");
                        clearEditor.remove("MOPUB_NATIVE_ID");
                        clearEditor.remove("FACEBOOK_NATIVE_RECTANGLE_ID");
                        clearEditor.remove("FACEBOOK_NATIVE_BANNER_ID");
                        clearEditor.remove("FLURRY_NATIVE_RECTANGLE_ID");
                        clearEditor.remove("FLURRY_NATIVE_BANNER_ID");
                        clearEditor.remove("ADMOB_NATIVE_RECTANGLE_ID");
                        clearEditor.remove("ADMOB_NATIVE_BANNER_ID");
                        clearEditor.remove("dictApp");
                        clearEditor.remove("ADS_CONFIG_LINK");
                        clearEditor.remove("isAskGDPR");
                        clearEditor.commit();

                        for(String tmpLine : sBuffer){
                            // Each entry splits at its first "="; a line without "=" throws here
                            // and the whole fetch ends with what = -3 after keys were already
                            // cleared.
                            String key = tmpLine.substring(0, tmpLine.indexOf("="));
                            String value = tmpLine.substring(tmpLine.indexOf("=") + 1);
                            // Update-related keys are not stored; they only go into the map sent
                            // to the handler, which checkUpdateInformation reads.
                            if(tmpLine.startsWith("version=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("minOS=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("appUpdate=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("appLink=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("newAppUpdate=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("newAppMessage=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("verify=")){
                                config.put(key, value);
                            }else if(tmpLine.startsWith("nativeAdLine=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, Integer.parseInt(value));
                                }else{
                                    editor.putInt(key, default_native_line_limit);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("sessionTimeout=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    // Seconds become milliseconds, e.g. "2.5" is stored as 2500;
                                    // an empty value stores the default.
                                    editor.putInt(key, (int)(Float.parseFloat(value) * 1000));
                                }else{
                                    editor.putInt(key, default_session_timeout);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("socketTimeout=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, (int)(Float.parseFloat(value) * 1000));
                                }else{
                                    editor.putInt(key, default_socket_timeout);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("nativeTimeout=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, (int)(Float.parseFloat(value) * 1000));
                                }else{
                                    editor.putInt(key, default_native_timeout);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("cacheLife=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, Integer.parseInt(value));
                                }else{
                                    editor.putInt(key, defaultCacheLifeTime);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("nativeAdLimit=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, Integer.parseInt(value));
                                }else{
                                    editor.putInt(key, defaultNativeAdLimit);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("videoAdLimit=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                // An empty value writes nothing for this key, and since the key
                                // was just removed, loadConfig uses its default.
                                if(value.length() > 0){
                                    editor.putInt(key, Integer.parseInt(value));
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("newIAP=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, Integer.parseInt(value));
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("recordSendThreshold=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    editor.putInt(key, Integer.parseInt(value));
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("isFullTracker=")){
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                if(value.length() > 0){
                                    // "T" in any case means true, another non-empty value means
                                    // false, and an empty value means true.
                                    if(value.equalsIgnoreCase("T")){
                                        editor.putBoolean(key, true);
                                    }else{
                                        editor.putBoolean(key, false);
                                    }
                                }else{
                                    editor.putBoolean(key, true);
                                }
                                editor.commit();
                            }else if(tmpLine.startsWith("isAskGDPR=")){
                                SharedPreferences.Editor editor = shared.edit();
                                // Only the exact value "NO" turns the prompt off; anything else,
                                // including an empty value, stores true.
                                if((value.length() > 0) && value.equals("NO")){
                                    editor.putBoolean(key, false);
                                }else{
                                    editor.putBoolean(key, true);
                                }
                                editor.commit();
                            }else{
                                // Every other key, such as links and ad unit ids, is stored as a
                                // plain string under its own name.
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString(key, value);
                                editor.commit();
                            }
                        }
                    }
                    // Set after any 200 answer, even when the file failed verification and nothing
                    // was applied.
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean(CONFIG_INFO, true);
                    editor.commit();

                    msg.obj = config;
                    msg.what = 0;

                    if(isFullTracker){
                        try {
                            sendTrackerEvent(curActivity, "Get configuration", "Get configuration successfully", curActivity.getPackageManager().getPackageInfo(curActivity.getPackageName(), 0).versionName, 1);
                        }catch (Exception e){
                            // tracking failures are ignored
                        }
                    }
                }else{
                    msg.what = -2;

                    try {
                        sendTrackerEvent(curActivity, "Get configuration", "Internet connection is required to get configuration.", curActivity.getPackageManager().getPackageInfo(curActivity.getPackageName(), 0).versionName, 1);
                    }catch (Exception e){
                        // tracking failures are ignored
                    }
                }
            }else{
                msg.what = -2;

                try {
                    sendTrackerEvent(curActivity, "Get configuration", "Internet connection is required to get configuration.", curActivity.getPackageManager().getPackageInfo(curActivity.getPackageName(), 0).versionName, 1);
                }catch (Exception e){
                    // tracking failures are ignored
                }
                // no connection: report at once without reloading the configuration
                myHandler.sendMessage(msg);
                return;
            }
        }catch (Exception e){
            appendLog(e);
            msg.what = -3;
            try {
                sendTrackerEvent(curActivity, "Get configuration", "Unable to get the configuration", curActivity.getPackageManager().getPackageInfo(curActivity.getPackageName(), 0).versionName, 1);
            }catch (Exception e2){
                // tracking failures are ignored
            }
        }finally{
            if(myConnection != null) myConnection.disconnect();
        }
        // loadConfig runs before getAdsConfiguration, so ad values fetched in this round reach the
        // static fields only at the next loadConfig call.
        loadConfig(curActivity);
        getAdsConfiguration(curActivity);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }
	
	/**
	 * Log sink: its body is empty, so each appendLog call in this class, including the Exception
	 * overload, only builds its argument.
	 */
	public static void appendLog(String log) { }
	
	/**
	 * Stores the context for showRewardAds and, when it is an Activity, also sets currentActivity
	 * for the showAds helpers.
	 */
	public static void setContext(Context context){
		mContext = context;
		if (context instanceof Activity) currentActivity = (Activity) context;
	}

	/**
	 * Returns a country code, preferring the SIM country, then the network country on non-CDMA
	 * phones, and finally the default locale's country. Telephony values are accepted only with 1
	 * to 3 characters and are upper-cased, e.g. "gb" becomes "GB".
	 */
	public static String getLocation(Context context){
		String country = Locale.getDefault().getCountry();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String sim_country = tm.getSimCountryIso();
			if (sim_country != null && sim_country.length() <= 3 && sim_country.length() > 0) {
				country = sim_country.toUpperCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				// the network country is unreliable on CDMA phones
				String network_country = tm.getNetworkCountryIso();
				if (network_country != null && network_country.length() <= 3 && network_country.length() > 0) {
					country = network_country.toUpperCase(Locale.US);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return country;
	}

	/**
	 * Fetches the ad configuration and stores the native range and provider under the _2 keys.
	 * Returns 0 when the answer is verified for this package, -1 otherwise. Exceptions are
	 * swallowed and the connection is always closed.
	 */
	public static int getAdsConfiguration(Activity activity){
		HttpURLConnection connection = null;
		try {
			String config_link = SharedClass.ads_config_link;
			// Query example: package "a.b" with country "FR" on a phone gives
			// "?device_type=android&app_bundle=a.b&size=3&country_code=FR&tablet=false" appended
			// to the base link.
			String params = "?device_type=android&app_bundle=" + activity.getPackageName() + "&size=3&country_code=" + getLocation(activity);
			String link = config_link + (isLargeScreen(activity) ? params + "&tablet=true" : params + "&tablet=false");
			// switch to the other host when the configured one does not answer
			if (testLink(link) != HttpURLConnection.HTTP_OK) {
				if (SharedClass.ads_config_link.contains("primary-host.example/")) {
					// Only the host is replaced, so the other host gets the same parameters.
					link = link.replace("primary-host.example/", "backup-host.example/");
				}
				else if (SharedClass.ads_config_link.contains("backup-host.example/")) {
					link = link.replace("backup-host.example/", "primary-host.example/");
				}
			}
			URL url = new URL(link);
			if (link.startsWith("https://")) {
				connection = (HttpsURLConnection) url.openConnection();
			}
			else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(session_timeout);
			connection.setConnectTimeout(socket_timeout);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
			int responseCode = connection.getResponseCode();
			appendLog(link + " " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = pref.edit();
				// The override keys are removed on every 200 answer before parsing, so a response
				// that omits them, or fails verification, makes loadConfig fall back to the older
				// keys.
				editor.remove(NATIVE_RANGE_2);
				editor.remove(NATIVE_AD_PROVIDER_2);
				editor.commit();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				ArrayList<String> lines = new ArrayList<>();
				boolean verified = false;
				String line;
				while ((line = reader.readLine()) != null) {
					// skip comments and blank lines
					if (line.startsWith("#") || line.trim().length() == 0) {
						continue;
					}
					appendLog(line);
					// This file's verify key is upper-case "VERIFY", unlike the main
					// configuration's "verify".
					if (line.startsWith("VERIFY=")) {
						if (line.equals("VERIFY=" + activity.getPackageName())) {
							verified = true;
						}
					}
					else {
						lines.add(line);
					}
					appendLog(line);
				}
				if (verified) {
					for (String entry : lines) {
						String key = entry.substring(0, entry.indexOf("="));
						String value = entry.substring(entry.indexOf("=") + 1);
						appendLog(key + " " + value);
						// Only these two keys are used; other verified lines are logged and
						// ignored.
						if (entry.startsWith("NATIVE_AD_RANGE=")) {
							SharedPreferences.Editor entry_editor = pref.edit();
							entry_editor.putString(NATIVE_RANGE_2, value);
							entry_editor.commit();
							continue;
						}
						if (entry.startsWith("NEXT_AD_PROVIDER=")) {
							SharedPreferences.Editor entry_editor = pref.edit();
							entry_editor.putString(NATIVE_AD_PROVIDER_2, value);
							entry_editor.commit();
						}
					}
					reader.close();
					connection.getInputStream().close();
					connection.disconnect();
					return 0;
				}
				reader.close();
				connection.getInputStream().close();
				connection.disconnect();
				return -1;
			}
		} catch (Exception e) {
		} finally {
			if (connection != null) connection.disconnect();
		}
		return -1;
	}

	/**
	 * Sends a Firebase Analytics event named "event" carrying category, action and label; any
	 * failure, such as a null activity passed to getInstance, is ignored.
	 */
	public static void sendTrackerEvent(Activity activity, String category, String action, String label){
		try {
			Bundle bundle = new Bundle();
			bundle.putString("category", category);
			bundle.putString("action", action);
			bundle.putString("label", label);
			FirebaseAnalytics.getInstance(activity).logEvent("event", bundle);
		} catch (Exception e) {
		}
		appendLog(activity.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label);
	}

	/**
	 * Same as the three-label form with a numeric value added to the bundle.
	 */
	public static void sendTrackerEvent(Activity activity, String category, String action, String label, long value){
		try {
			Bundle bundle = new Bundle();
			bundle.putString("category", category);
			bundle.putString("action", action);
			bundle.putString("label", label);
			bundle.putLong("value", value);
			FirebaseAnalytics.getInstance(activity).logEvent("event", bundle);
		} catch (Exception e) {
		}
		appendLog(activity.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label + "|" + value);
	}

	/**
	 * True when the package is installed with a version code of at least min_version_code; not
	 * installed, or any lookup error, gives false.
	 */
	public static boolean isUpdate(String package_name, int min_version_code, Context context){
		PackageManager pm = context.getPackageManager();
		boolean result = false;
		try {
		    PackageInfo info = pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		    int version_code = info.versionCode;
		    
		    appendLog("isUpdate "+version_code+" "+min_version_code);
		    result = true;
		    // The check compares only the integer version code.
		    if (version_code < min_version_code){
		    	result = false;
		    }
		} catch (PackageManager.NameNotFoundException e) { 

			appendLog(e);
			result = false;
			
		} catch (Exception e) {
			
			appendLog(e);
			result = false;
			
		}
		
		return result;

	}

	/**
	 * Uses one step of the purchase-dialog countdown: a positive count is lowered and persisted,
	 * e.g. 1 becomes 0. At 0 or below it becomes -1 in memory only, so the stored value can stay 0
	 * and setAdsParemeter turns it into -1 on the next start.
	 */
	public static void updateDialogShowCount(Context context){
		if (SharedClass.dialog_show_count > 0) {
			dialog_show_count--;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(DIALOG_SHOW_COUNT, dialog_show_count);
			editor.commit();
		}
		else {
			dialog_show_count = -1;
		}
	}
	
	/**
	 * Sends a GET to the link and returns its HTTP status, -1 for an empty link or any exception,
	 * so callers compare the result with HTTP_OK to pick a fallback. The choice between
	 * HttpsURLConnection and HttpURLConnection follows the link's prefix.
	 */
	public static int testLink(String link){
		if (link.length() == 0) return -1;
		int responseCode = 0;
		if (link.startsWith("https")) {
			try {
				URL u = new URL(link);
				HttpsURLConnection huc = (HttpsURLConnection) u.openConnection(); 
				huc.setReadTimeout(SharedClass.session_timeout);
				huc.setConnectTimeout(SharedClass.socket_timeout);
				huc.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
				huc.setRequestMethod("GET"); 
				huc.connect(); 
				responseCode = huc.getResponseCode();
				huc.disconnect();
			} catch (Exception e) {
				appendLog(e);
				responseCode = -1;
	        }
		}
		else 
		{
			try {
				URL u = new URL(link);
				HttpURLConnection huc = (HttpURLConnection) u.openConnection(); 
				huc.setReadTimeout(SharedClass.session_timeout);
				huc.setConnectTimeout(SharedClass.socket_timeout);
				huc.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
				huc.setRequestMethod("GET"); 
				huc.connect(); 
				responseCode = huc.getResponseCode();
				huc.disconnect();
			} catch (Exception e) {
				appendLog(e);
				responseCode = -1;
	        }
		}
		
		return responseCode;
		
	}

	/**
	 * Commits the chosen voice and updates the static field read by getPreferences.
	 */
	public static void setVoiceType(Context context, String voice_type){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(VOICE_TYPE, voice_type);
		editor.commit();
		SharedClass.voice_type = voice_type;
	}
	
	/**
	 * True for the language codes listed here; other codes, including "en_GB", return false.
	 */
	public static boolean hasGenderVoice(String language_code){
		if (language_code.equals("en_US")){
			return true;
		}
		else if (language_code.equals("en")){
			return true;
		}
		else if (language_code.equals("de")){
			return true;
		}
		else if (language_code.equals("fr")){
			return true;
		}
		else if (language_code.equals("it")){
			return true;
		}
		else if (language_code.equals("ja")){
			return true;
		}
		else if (language_code.equals("zh_Hans")){
			return true;
		}
		else if (language_code.equals("zh_Hant")){
			return true;
		}
		return false;
	}
	
	/**
	 * True only for "de" and "ja".
	 */
	public static boolean hasGender(String language_code){
		if (language_code.equals("de")){
			return true;
		}
		else if (language_code.equals("ja")){
			return true;
		}
		return false;
	}

	/**
	 * Default horizontal transitions for activity changes; both helpers cast the context to
	 * Activity.
	 */
	public static void slideInTransition(Context context) {
		slideInTransition(context, false);
	}

	public static void slideOutTransition(Context context) {
		slideOutTransition(context, false);
	}

	/**
	 * Vertical uses the top-slide animation, horizontal the left-slide one; the leaving screen
	 * fades back in both cases.
	 */
	public static void slideInTransition(Context context, boolean vertical) {
		if (vertical) {
			((Activity)context).overridePendingTransition(R.anim.page_slide_in_top, R.anim.page_fade_back);
		}
		else {
			((Activity)context).overridePendingTransition(R.anim.page_slide_in_left, R.anim.page_fade_back);
		}
	}

	public static void slideOutTransition(Context context, boolean vertical) {
		if (vertical) {
			((Activity)context).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_bottom);
		}
		else {
			((Activity)context).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_right);
		}
	}

	/**
	 * Shows a tinted drawable in an ImageView. With change_color the icon uses normal_color at
	 * rest and click_color while pressed, and touches on its parent are forwarded so the whole row
	 * changes the icon's colour. Any failure falls back to the untinted resource.
	 */
	public static void setTint(final Context context, final ImageView iv, int drawable_id, int alpha, final int normal_color, final int click_color, boolean change_color) {
		
		try {
			

        	Drawable d = ContextCompat.getDrawable(context, drawable_id);
        	
			// The drawable is copied and mutated so the colour filter does not change other users
			// of the same resource's shared state.
			Drawable copy = d.getConstantState().newDrawable().mutate();
			
	    	iv.setImageDrawable(copy);

	        if (change_color) {
		        iv.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
				iv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
				        // UP and CANCEL restore the normal colour; every other event, including
				        // DOWN and MOVE, shows the pressed colour.
				        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
				        {
				        	ImageView image = (ImageView)v;
				        	
				        	image.clearColorFilter();
					        image.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
				        }
				        else
				        {
				        	ImageView image = (ImageView)v;
				        	
				        	image.clearColorFilter();
					        image.setColorFilter(context.getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
				        }
						// Returning false leaves the event unconsumed, so click listeners on the
						// icon still fire.
						return false;
					}

				});
				
				View v = (View)iv.getParent();
				
				v.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The parent forwards each event to the icon so pressing anywhere on it
						// updates the tint; returning false keeps the parent's own click handling.
						iv.dispatchTouchEvent(event);
						return false;
					}

				});
	        }
	        else {
	        	iv.clearColorFilter();
		        iv.setColorFilter(context.getResources().getColor(normal_color));
	        }
	        
		} catch (Exception e) {
			
			// Without tinting, the plain resource is shown.
			iv.setImageResource(drawable_id);
			
		}
	        
	}

	/**
	 * Same tint behaviour for a drawable supplied by the caller; it is used as given, without the
	 * copy-and-mutate step.
	 */
	public static void setTint(final Context context, final ImageView iv, Drawable drawable, int alpha, final int normal_color, final int click_color, boolean change_color) {
		
		iv.setImageDrawable(drawable);

        if (change_color) {
	        iv.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
			iv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
			        {
			        	ImageView image = (ImageView)v;
			        	        	
			        	image.clearColorFilter();
				        image.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
			        }
			        else
			        {
			        	ImageView image = (ImageView)v;
			        	
			        	image.clearColorFilter();
				        image.setColorFilter(context.getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
			        }
					return false;
				}

			});

			View v = (View)iv.getParent();
			
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					iv.dispatchTouchEvent(event);
					return false;
				}

			});
        }
        else {
        	iv.clearColorFilter();
	        iv.setColorFilter(context.getResources().getColor(normal_color));
        }

    }

	/**
	 * Opens a share chooser with the app link and the configured share link as text, the item name
	 * as subject, and the app icon as the attached stream when getIconFile succeeds.
	 */
	public static void shareItem(Activity activity, String item_name, String app_link){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_link+"\n"+getShareLink2(activity));
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, item_name);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// From Android N the attached icon is a content Uri, so the receiver needs read
			// permission to open it.
			sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, SharedClass.getIconFile(activity));

	    activity.startActivity(Intent.createChooser(sharingIntent,activity.getResources().getString(R.string.share)));
	}
	
	/**
	 * Returns the stored card flag, false when never set.
	 */
	public static boolean getShowCard(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean("show_card", false);
	}

	public static void setShowCard(Context context, boolean show){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("show_card", show);
	    editor.commit();
	}

	/**
	 * Deletes the files in extra_path whose names end in "_2.wav" or "_3.wav", leaving other sound
	 * files in place.
	 */
	public static void clearAllProcessedSoundFiles(){
		
		File sdDir = new File(extra_path);

	    try {
	        if (sdDir.exists()) {
	            if (sdDir.isDirectory()) {
		            for (File file : sdDir.listFiles()) {
		                if (file.isFile() && file.exists()) {
		                	if (file.getName().endsWith("_2.wav")){
		                		file.delete();
		                	}
		                	if (file.getName().endsWith("_3.wav")){
		                		file.delete();
		                	}
		                }
		            }
	            }
	         }
	    } catch (Exception e) { 
	    	appendLog(e);
	    	
	    }
		
	}
	
	/**
	 * Deletes every ".wav" file directly inside the given folder; subfolders and other file types
	 * are kept.
	 */
	public static void clearAllSoundFiles(String extra_path){
		try {
			File sdDir = new File(extra_path);
				
	        if (sdDir.exists()) {
	            if (sdDir.isDirectory()) {
		            for (File file : sdDir.listFiles()) {
		                if (file.isFile() && file.exists() && (file.getName().endsWith(".wav"))) {
		                	
		                		file.delete();
		                	
		                }
		            }
	            }
	         }
	    } catch (Exception e) { 
	    	appendLog(e);
	    	
	    }
		
	}

	/**
	 * Deletes every plain file directly inside the given folder, of any type; subfolders are kept.
	 */
	public static void clearAllSoundFiles2(String extra_path){
		
		File sdDir = new File(extra_path);

	    try {
	        if (sdDir.exists()) {
	            if (sdDir.isDirectory()) {
	                
		            for (File file : sdDir.listFiles()) {
		                if (file.isFile() && file.exists()) {
		                	
		                	file.delete();
		                }
		            }
	            }
	         }
	    } catch (Exception e) { 
	    	appendLog(e);
	    	
	    }
		
	}

	/**
	 * Draws a bitmap clipped to a rounded rectangle, inset by a margin and darkened towards its
	 * edges by an oval vignette.
	 */
	static class StreamDrawable extends Drawable {

        private static final boolean USE_VIGNETTE = true;

        private final float mCornerRadius;
        private final RectF mRect = new RectF();
        private final BitmapShader mBitmapShader;
        private final Paint mPaint;
        private final int mMargin;

        StreamDrawable(Bitmap bitmap, float cornerRadius, int margin) {
            mCornerRadius = cornerRadius;

            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mBitmapShader);

            mMargin = margin;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The drawing rectangle is the bounds inset by mMargin on every side, e.g. 200 by 100
            // bounds with margin 5 give 5,5 to 195,95.
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);

            if (USE_VIGNETTE) {
                // The gradient stays transparent up to 70% of its radius and fades to half-opaque
                // black at the edge. Its centre y is divided by 0.7 because the 0.7 vertical scale
                // below moves it back to the rectangle's centre, stretching the circle into an
                // oval.
                RadialGradient vignette = new RadialGradient(
                        mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX() * 1.3f,
                        new int[] {
                                0, 0, 0x7f000000
                        }, new float[] { 0.0f, 0.7f, 1.0f },
                        Shader.TileMode.CLAMP);

                Matrix oval = new Matrix();
                oval.setScale(1.0f, 0.7f);
                vignette.setLocalMatrix(oval);

                // The vignette is composed over the bitmap shader, so the edge darkening is
                // painted on top of the image.
                mPaint.setShader(
                        new ComposeShader(mBitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public int getOpacity() {
            // Reported translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }

    /**
     * Market billing response codes, in the order of their numbers (RESULT_OK is 0).
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        // An unknown number counts as RESULT_ERROR.
        public static ResponseCode valueOf(int index) {
            // Maps a numeric response code to its constant by position; negative or too large
            // numbers give RESULT_ERROR.
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /**
     * Purchase states that the Market reports for an item.
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Maps a numeric state to its constant by position (0 PURCHASED, 1 CANCELED, 2 REFUNDED);
         * numbers out of range give CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    /**
     * Sets the static pending flag only; nothing is persisted.
     */
    public static void setPending(boolean pending) {
        SharedClass.pending = pending;
    }

    /**
     * Records the pro item as paid or refunded in the database, through updateDB_timeHandler.
     */
    public static void setItemUnlock(boolean unlock) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("id", pro_id);
        b.putString("action", unlock ? "paid" : "refunded");
        msg.setData(b);
        // The database change happens later on the handler's thread, so isItemUnlock called right
        // after this may still report the old state.
        updateDB_timeHandler.sendMessage(msg);
    }

    /**
     * False while helper is null; otherwise the database decides whether the pro item is recorded
     * as paid.
     */
    public static boolean isItemUnlock() {
        return helper != null && helper.isPaidProduct(pro_id);
    }
}
