/*
 * Base activity that prepares each screen before subclasses build their layout. It records the
 * device locale once into SharedClass, decides whether the device is a tablet by trying to inflate
 * R.layout.large, locks the orientation to match, caches screen size and density, colours the
 * status bar, logs a screen view, and starts the Mobile Ads SDK when consent allows. Subclasses
 * hook in through sendScreenView(), setActionBar(), applyEdgeToEdge() and the fab field. showFAB
 * and hideFAB post messages to fab_handler rather than touching the button directly. onResume and
 * onPause keep SharedClass's context and app_opening flag in step with the visible activity.
 */
package com.drabetia.english;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityClass extends AppCompatActivity implements FragmentClass.OnFragmentInteractionListener {
    /**
     * When true, onBackPressed plays the slide-out transition after the normal back handling.
     */
    protected boolean slide = true;
    /**
     * Read in onCreate before super.onCreate to pick the no-shadow theme, so a subclass must set
     * it before onCreate runs, for example in a field initializer.
     */
    protected boolean has_shadow = true;
    ConsentInformation consentInformation;
    /**
     * Set in onCreate when R.layout.large inflates without an exception; it also makes
     * sendScreenView append "_Tablet" to screen names.
     */
    protected boolean isLarge ;
    /**
     * Set by the same inflate probe, using R.layout.large2 instead; it does not affect
     * orientation.
     */
    protected boolean isLarge2;
    protected FloatingActionButton fab;
    protected float screen_w;
    protected float screen_h;
    protected float screenDensity;
    protected boolean pause;
    /**
     * Messages with what == -1 hide the fab, and any other value shows it. The finishing, null and
     * destroyed checks cover messages delivered after teardown, since onDestroy sets fab to null.
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    protected Handler fab_handler = new Handler(){
        public void handleMessage(Message msg) {
            if ( isFinishing() ) return;
            if (fab == null) return;
            if (isDestroyed()) return;
            if ( msg.what == -1 ){
                if ( fab.getVisibility() == View.VISIBLE ) fab.hide();
            } else {
                if ( fab.getVisibility() != View.VISIBLE ) fab.show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Guards initializeMobileAdsSdk so that the SDK initialize call happens at most once per
     * activity instance, even when onCreate and checkGDPR both request it.
     */
    protected final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static flag makes only the first activity capture the system locale;
        // onConfigurationChanged refreshes these values later.
        if ( !SharedClass.get_default_lang){
            SharedClass.default_lang = Locale.getDefault().toString();
            SharedClass.default_country = Locale.getDefault().getCountry();
            SharedClass.get_default_lang = true;
        }
        // setTheme only takes effect before super.onCreate inflates the window decor.
        if ( !has_shadow) setTheme(R.style.ThemeNoShadow);
        // Window features must be requested before any content is added, hence before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        isLarge = false;
        isLarge2 = false;
        pause = false;
        int orientation = this.getResources().getConfiguration().orientation;
        try {
            // Inflating R.layout.large is the tablet test; any exception leaves isLarge false and
            // falls through to the portrait lock below.
            View test_large = getLayoutInflater().inflate(R.layout.large, null);
            if (test_large != null) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                // lock tablets to the orientation matching the current rotation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // For example, landscape at ROTATION_90 requests SENSOR_LANDSCAPE on most
                    // devices, while ROTATION_180 or ROTATION_270 requests REVERSE_LANDSCAPE; the
                    // manufacturer check swaps these two landscape constants.
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        if ( !Build.MANUFACTURER.equals("Amazon"))
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        else
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        if ( !Build.MANUFACTURER.equals("Amazon"))
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        else
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    // Portrait at ROTATION_0 or ROTATION_270 keeps sensor portrait; ROTATION_90 or
                    // ROTATION_180 locks reverse portrait.
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                }
                isLarge = true;
            }
        } catch (Exception e) { }
        // Non-tablets are always held in sensor portrait.
        if ( !isLarge ){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        try {
            View test_large2 = getLayoutInflater().inflate(R.layout.large2, null);
            if (test_large2 != null) {
                isLarge2 = true;
            }
        } catch (Exception e) { }


        // These pixel sizes and the density are read once here and are not refreshed on rotation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screen_w = displayMetrics.widthPixels;
        screen_h = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;
        SharedClass.appendLog("super on create");
        SharedClass.loadLangSetting(this);

        // setStatusBarColor only has an effect while the window draws system bar backgrounds and
        // the translucent status flag is off, so both flag changes come first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.theme_color4));

        // The default sendScreenView() does nothing; subclasses override it to log their own
        // screen name.
        this.sendScreenView();
        // Phrasebook instances skip ads setup here. Otherwise, with isAskGDPR set, ads start only
        // if consent saved earlier already allows requests; if not, they wait for checkGDPR.
        if ( !(this instanceof Phrasebook)) {
            if (SharedClass.isAskGDPR) {
                ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
                ConsentRequestParameters params = paramsBuilder.setTagForUnderAgeOfConsent(false)
                        .build();
                consentInformation = UserMessagingPlatform.getConsentInformation(this);
                if (consentInformation.canRequestAds()) initializeMobileAdsSdk();
            } else {
                initializeMobileAdsSdk();
            }
        }
        // Done last so that SharedClass holds this activity once setup is complete; onResume sets
        // it again on every return.
        SharedClass.setContext(this);
    }

    /**
     * The consent info update runs asynchronously. On success, the form is shown if required, and
     * ads start once consent allows. On failure, nothing happens, so ads do not start from that
     * path. The synchronous check below uses consent from an earlier session, and the duplicate
     * initialize request is absorbed by isMobileAdsInitializeCalled.
     */
    public void checkGDPR(){
        if (SharedClass.isAskGDPR) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this, params,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            (FormError formError) -> {
                                // Consent form done; start ads if allowed.
                                if (consentInformation != null && consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }),
                    formError -> {
                        // Consent gathering failed.
                    }
            );

            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
        } else {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Initialize the Google Mobile Ads SDK once.
     */
    protected void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller continues. The flag stays
        // true even if initialize throws, so there is no retry.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        try {
            MobileAds.initialize(
                    this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                            // Logs the adapter count, then one line per adapter with its
                            // description and latency.
                            SharedClass.appendLog("MobileAds.initialize " + statusMap.size());
                            for (String adapterClass : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapterClass);
                                SharedClass.appendLog(String.format("Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency()));
                            }
                        }
                    });
            // When parent_control is set, every later ad request is tagged as child-directed by
            // replacing the global request configuration.
            if (SharedClass.parent_control) {
                RequestConfiguration requestConfiguration
                        = MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build();
                MobileAds.setRequestConfiguration(requestConfiguration);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points SharedClass back at this activity whenever it returns to the foreground, and
        // marks the app as open.
        SharedClass.setContext(this);
        SharedClass.app_opening = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause becomes true on the first pause and is only cleared in onCreate.
        pause = true;
        SharedClass.app_opening = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drawables are unbound from the whole view tree first. fab is then nulled so pending
        // fab_handler messages return early.
        SharedClass.unbindDrawables(this.getWindow().getDecorView());
        fab = null;
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("code " + requestCode );
        // RATE_NOW shows the rating thank-you dialog whatever resultCode is. Errors, such as
        // showing it after the window is gone, are swallowed.
        if ( requestCode == SharedClass.RATE_NOW ){
            try {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(R.string.rate_result);
                adb.setMessage(this.getString(R.string.rate_result_msg));
                adb.setNeutralButton(this.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog d = adb.create();
                d.show();
            } catch (Exception e) { }
        }

    }

    //override this method if want to track a screen view equal to activity's name
    protected void sendScreenView(){ }

    //send screen view
    protected void sendScreenView(String screenName) {
        // For example, "Settings" on a tablet is logged as "Settings_Tablet". Any failure in
        // analytics is swallowed.
        try {
            if ( isLarge) screenName += "_Tablet";
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            SharedClass.appendLog(screenName + "sent tracker ");
        } catch (Exception e) {}
    }

    //send event
    protected void sendTrackerEvent(String category, String action, String label) {
        // Logs a custom event named "event" carrying category, action and label as string
        // parameters.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            FirebaseAnalytics.getInstance(this).logEvent("event", bundle);
            SharedClass.appendLog(getClass().getSimpleName() + "sent tracker " + category+"|"+action+"|"+label );
        } catch (Exception e) {}
    }

    //send event with a value
    protected void sendTrackerEvent(String category, String action, String label, long value){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            // Same as the three-argument form, plus a long "value" parameter.
            bundle.putLong("value", value);
            FirebaseAnalytics.getInstance(this).logEvent("event", bundle);
            SharedClass.appendLog(getClass().getSimpleName() + "sent tracker " + category+"|"+action+"|"+label+"|"+value );
        } catch (Exception e) {}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the cached locale, since a configuration change can carry a new system
        // language.
        SharedClass.default_lang = Locale.getDefault().toString();
        SharedClass.default_country = Locale.getDefault().getCountry();
        SharedClass.get_default_lang = true;
    }

    protected String getShareLink(){
        return SharedClass.getShareLink(this);
    }

    //set action bar title and subtitle
    protected void setTitle(){
        // Re-applies the support action bar's current title through setTitle(String), so the
        // collapsing toolbar shows the same text.
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null) {
            this.setTitle(getSupportActionBar().getTitle().toString());
        }
    }
    /**
     * Sets the activity title, and also the CollapsingToolbarLayout title when the current layout
     * contains R.id.collapsing_toolbar.
     */
    protected void setTitle(String main_title) {
        super.setTitle(main_title);
        if ( findViewById(R.id.collapsing_toolbar) != null){
            CollapsingToolbarLayout appBarLayout = findViewById(R.id.collapsing_toolbar);
            appBarLayout.setTitle(main_title);
        }
    }

    protected void setActionBar() {
        // Does nothing for layouts without R.id.toolbar.
        if ( findViewById(R.id.toolbar) == null) return;
        setActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    protected void setActionBar(Toolbar toolbar) {
        // setSupportActionBar must come first, because setTitle() reads getSupportActionBar.
        setSupportActionBar(toolbar);
        setTitle();
    }

    protected void slideInTransition(){
        SharedClass.slideInTransition(this);
    }

    protected void slideOutTransition(){
        SharedClass.slideOutTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are swallowed, and the slide-out transition
        // still runs afterward.
        try {
            super.onBackPressed();
        } catch (Exception e) { }
        if (slide) {
            slideOutTransition();
        }
    }

    /**
     * Returns true as soon as any network reports connected; an empty network list gives false.
     */
    protected boolean checkInternetConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        boolean connected = false;
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.isConnected()) {
                connected = true;
                break;
            }
        }
        return connected;
    }

    public FloatingActionButton getFab(){
        return fab;
    }

    public void showFAB(){
        // A new Message has what == 0, which fab_handler treats as show.
        Message message = new Message();
        fab_handler.sendMessage(message);
    }

    public void hideFAB(){
        Message message = new Message();
        message.what = -1;
        fab_handler.sendMessage(message);
    }

    /**
     * Only on API level 35 and above. For example, a coordinator with a plain colour background
     * passes that colour to content and takes theme_color itself, so the padded system-bar areas
     * show the theme colour. Below API 35, nothing changes.
     */
    protected void applyEdgeToEdge(CoordinatorLayout coord, final View content){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Move the layout's background to the content and pad the layout
            // by the system bar insets.
            if ( coord.getBackground() instanceof ColorDrawable) content.setBackgroundColor(((ColorDrawable) coord.getBackground()).getColor());
            else content.setBackgroundColor(getColor(R.color.background_color3));
            coord.setBackgroundColor(getColor(R.color.theme_color));
            ViewCompat.setOnApplyWindowInsetsListener(coord, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                // Return CONSUMED so the insets don't pass down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

}
