/*
 * Base activity with the same startup as ActivityClass: locale capture, the tablet probe via
 * R.layout.large, orientation locking, screen metrics, status bar colour, a screen view, and
 * consent-gated start of the Mobile Ads SDK. It has no floating action button, toolbar helpers,
 * transitions or theme switch, and it starts ads for every subclass. The default sendScreenView()
 * logs the activity's simple class name. As in ActivityClass, onResume and onPause keep
 * SharedClass's context and app_opening flag in step with the visible activity, and checkGDPR is
 * the later path to start ads once consent is gathered.
 */
package com.drabetia.english;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unlike ActivityClass, it does not implement the fragment interaction listener.
 */
public class ActivityClass2 extends AppCompatActivity {
    ConsentInformation consentInformation;
    protected boolean isLarge;
    protected boolean isLarge2;
    protected float screen_w;
    protected float screen_h;
    protected float screenDensity;
    protected boolean pause;
    /**
     * Ensures the SDK initialize call runs at most once per activity instance, however many of
     * onCreate, checkGDPR and the consent callback ask for it.
     */
    protected final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static flag makes only the first activity capture the system locale;
        // onConfigurationChanged refreshes it afterward.
        if ( !SharedClass.get_default_lang){
            SharedClass.default_lang = Locale.getDefault().toString();
            SharedClass.default_country = Locale.getDefault().getCountry();
            SharedClass.get_default_lang = true;
        }
        // No theme or window feature is requested before super.onCreate here, unlike
        // ActivityClass.
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        isLarge = false;
        isLarge2 = false;
        pause = false;
        int orientation = this.getResources().getConfiguration().orientation;
        try {
            // Successful inflation of R.layout.large marks a tablet; any exception leaves isLarge
            // false and falls through to the portrait lock.
            View test_large = getLayoutInflater().inflate(R.layout.large, null);
            if (test_large != null) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                // lock tablets to the orientation matching the current rotation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // For example, landscape at ROTATION_0 locks SENSOR_LANDSCAPE on most devices,
                    // while ROTATION_180 locks REVERSE_LANDSCAPE; the manufacturer check swaps the
                    // two.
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
                    // Portrait at ROTATION_0 or ROTATION_270 keeps sensor portrait; other
                    // rotations lock reverse portrait.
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
            // isLarge2 uses the same inflate probe with R.layout.large2 and does not change
            // orientation.
            View test_large2 = getLayoutInflater().inflate(R.layout.large2, null);
            if (test_large2 != null) {
                isLarge2 = true;
            }
        } catch (Exception e) { }

        // Cached once in pixels and density units; not updated on rotation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screen_w = displayMetrics.widthPixels;
        screen_h = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;
        SharedClass.loadLangSetting(this);

        // The status bar colour only applies while system bar backgrounds are drawn and
        // translucent status is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.theme_color4));

        // By default this logs the subclass's simple class name, with "_Tablet" appended on
        // tablets.
        this.sendScreenView();
        // With isAskGDPR set, ads start here only if consent saved earlier already allows
        // requests; otherwise checkGDPR must start them.
        if (SharedClass.isAskGDPR) {
            ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
            ConsentRequestParameters params = paramsBuilder.setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            if (consentInformation.canRequestAds()) initializeMobileAdsSdk();
        } else {
            initializeMobileAdsSdk();
        }
        // SharedClass receives this activity only after setup finishes; onResume sets it again on
        // every return.
        SharedClass.setContext(this);
    }

    /**
     * The consent info update runs asynchronously. On success, the consent form is shown if
     * required, and ads start if allowed. On failure, nothing happens. The synchronous check below
     * reuses earlier consent, and the initialize guard absorbs the duplicate request.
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
        // getAndSet returns the previous value, so only the first call proceeds. A throwing
        // initialize still leaves the flag set, so it is not retried.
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
                            // Logs the adapter count, then each adapter's description and latency.
                            SharedClass.appendLog("MobileAds.initialize " + statusMap.size());
                            for (String adapterClass : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapterClass);
                                SharedClass.appendLog(String.format("Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency()));
                            }
                        }
                    });
            // parent_control switches the global request configuration so that later ad requests
            // are tagged child-directed.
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
        // Makes this activity SharedClass's current context each time it returns to the
        // foreground.
        SharedClass.setContext(this);
        SharedClass.app_opening = true;
    }

    @Override
    protected void onPause() {
        // Here app_opening is cleared before super.onPause, while ActivityClass clears it
        // afterward; pause only goes back to false in onCreate.
        SharedClass.app_opening = false;
        super.onPause();
        pause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases drawables across the whole decor view tree before the activity is torn down.
        SharedClass.unbindDrawables(this.getWindow().getDecorView());
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RATE_NOW result shows the rating result dialog; failures while showing it are
        // swallowed.
        SharedClass.appendLog("code " + requestCode );
        // RATE_NOW shows the rating result dialog regardless of resultCode.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the cached locale, since a configuration change can bring a new system
        // language.
        SharedClass.default_lang = Locale.getDefault().toString();
        SharedClass.default_country = Locale.getDefault().getCountry();
        SharedClass.get_default_lang = true;
    }

    //send screen view
    protected void sendScreenView() {
        // For example, a subclass named MainScreen is logged as "MainScreen", or as
        // "MainScreen_Tablet" on tablets.
        this.sendScreenView(this.getClass().getSimpleName());
    }

    protected void sendScreenView(String screenName) {
        try {
            // isLarge must already be set, which onCreate does before its own sendScreenView call.
            if (isLarge) screenName += "_Tablet";
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            SharedClass.appendLog(screenName + "sent tracker ");
        } catch (Exception e) {}
    }

    //send event
    protected void sendTrackerEvent(String category, String action, String label) {
        // Sends a custom "event" with category, action and label parameters; analytics failures
        // are swallowed.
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
    public void onBackPressed() {
        try {
            // Exceptions from the default back handling are swallowed; unlike ActivityClass, no
            // transition follows.
            super.onBackPressed();
        } catch (Exception e) { }
    }

    protected void applyEdgeToEdge(CoordinatorLayout coord, final View content){
        // Only on API level 35 and above. The coordinator's plain colour background moves to
        // content, or background_color3 is used when the background is not a ColorDrawable, and
        // the coordinator takes theme_color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Move the layout's background to the content and pad the layout
            // by the system bar insets.
            if ( coord.getBackground() instanceof ColorDrawable) content.setBackgroundColor(((ColorDrawable) coord.getBackground()).getColor());
            else content.setBackgroundColor(getColor(R.color.background_color3));
            coord.setBackgroundColor(getColor(R.color.theme_color));
            ViewCompat.setOnApplyWindowInsetsListener(coord, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // For example, a 63-pixel top inset pads the coordinator by 63 pixels at the top,
                // so the theme colour shows behind the status bar.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                // Return CONSUMED so the insets don't pass down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

}
