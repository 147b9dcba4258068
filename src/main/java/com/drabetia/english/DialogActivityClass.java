/*
 * Base activity for the app's screens. onCreate decides whether the screen is large and, on a
 * large landscape screen, turns the activity into a centred, dimmed dialog whose pixel size
 * onAttachedToWindow applies to the window. It also reports screen views and events to Firebase
 * Analytics, gathers ad consent and starts the Mobile Ads SDK at most once per instance, and keeps
 * SharedClass pointed at the foreground activity. Shared helpers cover toolbar titles, slide
 * transitions, connectivity, the share link, edge-to-edge insets and showing or hiding the
 * floating action button through a handler.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogActivityClass extends AppCompatActivity implements FragmentClass.OnFragmentInteractionListener {
    /**
     * True when R.layout.large inflates, which the code treats as the sign of a large screen.
     */
    protected boolean isLarge;
    /**
     * Set in the same way from R.layout.large2, but only after super.onCreate.
     */
    protected  boolean isLarge2;
    /**
     * Window size in pixels: the dialog size on a large landscape screen, otherwise the full
     * display.
     */
    protected float screen_w,screen_h;
    protected float screenDensity;
    /**
     * True only for a large screen that is in landscape at creation. It enables window sizing and
     * closing on an outside touch.
     */
    protected boolean isDialog;
    protected FloatingActionButton fab;
    /**
     * When true, a back press plays the slide-out transition.
     */
    protected boolean slide=true;
    /**
     * Defaults to true; this class never reads it.
     */
    protected boolean has_shadow=true;

    // UMP
    ConsentInformation consentInformation;

    /**
     * A message with what == -1 hides the FAB; any other value shows it. Messages run on the
     * thread that created the activity, so the FAB is only touched there.
     */
    protected Handler fab_handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the activity is finishing or destroyed, or before fab is
            // assigned; such messages are dropped.
            if (isFinishing()) {
                return;
            }
            if(fab==null) {
                return;
            }
            if(isDestroyed()) {
                return;
            }
            if(msg.what==-1)
            {
                // Acts only when the visibility would actually change.
                if (fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                }
            }
            else
            {
                if (fab.getVisibility() != View.VISIBLE) {
                    fab.show();
                }
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set to true in onPause and not cleared anywhere in this class.
     */
    protected boolean pause;

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        // updateViewLayout needs the decor view to be attached to the window already, so the size
        // worked out in onCreate is applied here rather than there.
        if (isDialog) {

            View decorView = getWindow().getDecorView();
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) decorView.getLayoutParams();

            wlp.height = (int) screen_h;
            wlp.width = (int) screen_w;
            wlp.gravity = Gravity.CENTER;
            wlp.dimAmount = 0.5f;
            wlp.alpha = 1.0f;
            // This assigns rather than ors, so FLAG_DIM_BEHIND is the only flag in these params.
            wlp.flags= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindowManager().updateViewLayout(decorView, wlp);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default locale and country are captured only on the first onCreate in the process,
        // so later activities see the same values.
        if (!SharedClass.get_default_lang) {
            SharedClass.default_lang = Locale.getDefault().toString();
            SharedClass.default_country = Locale.getDefault().getCountry();
            SharedClass.get_default_lang = true;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Reset on every create so a rotation or new configuration is judged afresh.
        isLarge= false; isLarge2=false; isDialog=false;

        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int rotation = getResources().getConfiguration().orientation;
        try
        {
            // Inflation succeeds only when a large layout resource matches the current
            // configuration. Any exception falls to the catch, which locks the activity to sensor
            // portrait.
            View   v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.large, null);
            if(v != null)
            {
                isLarge=true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER) ;
                if(isLandscape())
                {
                    isDialog=true;
                    SharedClass.appendLog("DialogActivityClass onCreate isDialog");
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    if (isLarge) {

                        if(isLandscape())
                        {
                            // The dialog is 90% of the short side high and 75% of the long side
                            // wide. For example, 2560x1600 gives 1440 high and 1920 wide.
                            screen_h=(int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9);
                            screen_w=(int) (Math.max(dm.widthPixels, dm.heightPixels) * 0.75);
                        }
                        else
                        {
                            screen_h=(int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85);
                            screen_w=(int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.75);
                        }

                        // A floor of 320 px keeps the dialog usable on displays whose long side is
                        // small.
                        if(screen_w<320) screen_w=320;

                    } else {
                        screen_h=0;
                        screen_w=0;
                    }
                }
                else
                {
                    // A large screen in portrait uses the full display.
                    screen_w=dm.widthPixels;
                    screen_h=dm.heightPixels;
                }
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ;
            }
        }
        catch (Exception ex){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        screenDensity= dm.density;

        // Screens that are not large always use the full display size and stay in sensor portrait.
        if(!isLarge) {
            screen_w=dm.widthPixels;
            screen_h=dm.heightPixels;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ;
        }

        try
        {
            // A failure here is ignored and leaves isLarge2 false.
            View    v=getLayoutInflater().inflate(
                    R.layout.large2, null);

            if(v!=null)
            {
                isLarge2=true;
            }
        }
        catch(Exception ex)
        {

        }

        SharedClass.loadLangSetting(this);

        // A status bar colour takes effect only with system bar backgrounds drawn and translucent
        // status cleared, so both flags are set first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color4));

        sendScreenView();
        // SharedClass's context is set to this activity, and onResume sets it again so it follows
        // whichever activity is in front.
        SharedClass.setContext(this);

        // With GDPR asking on, ads start here only if cached consent already allows ad requests;
        // otherwise they wait for checkGDPR. With it off, ads start at once.
        if (SharedClass.isAskGDPR) {

            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);

            if(consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }

        }
        else
        {
            initializeMobileAdsSdk();
        }

    }

    /**
     * Refreshes consent and shows the form if one is required, then starts ads in the callback
     * once requests are allowed.
     */
    public void checkGDPR()
    {
        if (SharedClass.isAskGDPR) {

            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                        // Consent has been gathered.
                        if (consentInformation!=null && consentInformation.canRequestAds()) {
                            initializeMobileAdsSdk();
                        }
                    }),
                    requestConsentError -> {
                        // Consent gathering failed.
                    });

            // Runs at once on the cached state, before the asynchronous callback. The guard in
            // initializeMobileAdsSdk makes whichever call comes second a no-op.
            if(consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }

        }
        else
        {
            initializeMobileAdsSdk();
        }
    }

    /**
     * An instance field, so the at-most-once rule holds per activity object, not per process.
     */
    protected final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /** Initializes the Mobile Ads SDK once and logs the status of each adapter. */
    protected void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and carries
        // on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener () {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    InitializationStatus initializationStatus1 = initializationStatus;
                    // Log the status and adapter name for each adapter in the initialization status.
                    Map<String, AdapterStatus>
                            statusMap = initializationStatus1.getAdapterStatusMap();
                    // The completion callback only logs the number of adapters and each one's
                    // description and latency.
                    SharedClass.appendLog("MobileAds.initialize "+ statusMap.size());
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        SharedClass.appendLog(
                                String.format(
                                        "Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass,
                                        status.getDescription(),
                                        status.getLatency()));
                    }
                }
            });
            // When parental control is on, the request configuration is set right after initialize
            // is called, tagging ad requests as child-directed.
            if (SharedClass.parent_control) {
                RequestConfiguration requestConfiguration =
                        MobileAds.getRequestConfiguration()
                                .toBuilder()
                                .setTagForChildDirectedTreatment(
                                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                .build();
                MobileAds.setRequestConfiguration(requestConfiguration);
            }
        }
        catch (Exception ex){
            // No admob
            SharedClass.appendLog(ex);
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
        SharedClass.setContext(this);
        // app_opening is true only between onResume and onPause of an activity.
        SharedClass.app_opening=true;

    }

    @Override
    protected void onPause() {
        SharedClass.app_opening=false;
        super.onPause();
        pause=true;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches drawables from the whole view tree before destruction. The gc calls are only
        // requests to the runtime.
        SharedClass.unbindDrawables(getWindow().getDecorView());
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("code " + requestCode);
        // RATE_NOW marks the return from the rating flow; it shows a thank-you dialog. Failures
        // to show it, for example on a finishing activity, are swallowed.
        if(requestCode==SharedClass.RATE_NOW)
        {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.rate_result);
                builder.setMessage(getString(R.string.rate_result_msg));
                builder.setNeutralButton(getResources().getString(R.string.ok),
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ex) {

            }
        }
    }

    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // In dialog mode, a touch outside the window closes the activity with RESULT_OK and an
        // empty intent.
        if(isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction())
        {
            setResult(RESULT_OK, new Intent());
            finish();

            return true;
        }

        return super.onTouchEvent(event);
    }

    protected void sendScreenView()
    {
        // Uses the runtime class name, so each subclass reports its own screen.
        String screen_name = this.getClass().getSimpleName();
        sendScreenView( screen_name);
    }

    protected void sendScreenView(String screen_name)
    {
        try{
            // On large screens the name gets a suffix; a class named Home is logged as
            // Home_Tablet.
            if(isLarge)  screen_name+="_Tablet";
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screen_name);
            // Logged as a VIEW_ITEM event with category "screen"; any exception is swallowed so
            // analytics never breaks the screen.
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            SharedClass.appendLog(screen_name + "sent tracker ");
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Logs a custom "event" with category, action and label parameters; exceptions are swallowed.
     */
    protected void sendTrackerEvent(String cat,String action,String label)
    {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("category", cat);
            bundle.putString("action", action);
            bundle.putString("label", label);
            FirebaseAnalytics.getInstance(this).logEvent("event", bundle);
            SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker "+ cat + "|" + action + "|" +label);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Same as the three-argument form, with an added long "value" parameter.
     */
    protected void sendTrackerEvent(String cat, String action, String label, long value)
    {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("category", cat);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);
            FirebaseAnalytics.getInstance(this).logEvent("event", bundle);
            SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker "+ cat + "|" + action + "|" +label + "|" +value);
        }
        catch (Exception ex)
        {

        }
    }

    protected String getShareLink()
    {
        // A link ending in "=" gets the package name appended as its value; any other link is
        // returned unchanged.
        if(getString(R.string.market_link2).endsWith("="))
        return (getString(R.string.market_link2) + getPackageName());
        else return getString(R.string.market_link2);
    }

    protected boolean isLandscape()
    {
        // Reads the current configuration each time, so the result follows rotation.
        int rotation = getResources().getConfiguration().orientation;
        if(rotation == Configuration.ORIENTATION_LANDSCAPE )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void slideInTransition() {
        // Dialog mode skips the slide-in, but slideOutTransition has no such check.
        if(isDialog) return;
        SharedClass.slideInTransition(this);
    }
    protected void slideOutTransition() {
        SharedClass.slideOutTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are swallowed, and the slide-out still runs
        // when slide is true.
        try{
            super.onBackPressed();
        }
        catch (Exception ex){

        }
         if(slide) {

             slideOutTransition();
         }
    }

    protected  void setTitle() {
        ActionBar ab = getSupportActionBar();
        if(ab!=null) {

            // Copies the action bar's title through setTitle(String) so the collapsing toolbar
            // shows it too.
            setTitle(ab.getTitle().toString());
        }

    }

    protected void setTitle(String txt) {
        super.setTitle(txt);
        // A collapsing toolbar draws its own title, so it is given the same text when the layout
        // has one.
        if (findViewById(R.id.collapsing_toolbar) != null) {
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            appBarLayout.setTitle(txt);
        }

    }

    protected void setActionBar() {
        // Does nothing when the layout has no toolbar.
        if(findViewById(R.id.toolbar)==null) return;
        setActionBar((Toolbar) findViewById(R.id.toolbar));

    }

    /**
     * Setting the toolbar first lets setTitle read the title from the new action bar.
     */
    protected void setActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        setTitle();
    }

    protected boolean checkInternetConnection() {
       boolean isConnected=false;
       ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True as soon as any network reports connected; false when none do.
        for (NetworkInfo ni:conMgr.getAllNetworkInfo()) {
            if (ni.isConnected()) {
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }

    public FloatingActionButton getFab()
    {
        return fab;
    }


    public void showFAB() {

        // A blank message has what == 0, which the handler treats as show.
        fab_handler.sendMessage(new Message());
    }

    public void hideFAB() {

        Message msg=new Message();
        msg.what=-1;
        fab_handler.sendMessage(msg);
    }

    protected void applyEdgeToEdge(CoordinatorLayout rootView, View topInsetView) {
        // Runs only on Android 15 and later; earlier versions keep their default layout.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // set the color of the status bar to match the background color of rootView:
            // the topInsetView needs to be the top-most View in the hierarchy, above rootView
            if (rootView.getBackground() instanceof ColorDrawable) {
                // The root's colour is read before the next line overwrites it. The strip above
                // takes that colour, or background_color3 when the background is not a plain
                // colour.
                topInsetView.setBackgroundColor(((ColorDrawable) rootView.getBackground()).getColor());
            } else {
                topInsetView.setBackgroundColor(getColor(R.color.background_color3));
            }
                rootView.setBackgroundColor(getColor(R.color.theme_color));
                ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
                    // The root is padded by the system bar insets on every side.
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // Apply the insets paddings to the view.
                    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

                // Return CONSUMED if you don't want want the window insets to keep being
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });
            }

    }
}
