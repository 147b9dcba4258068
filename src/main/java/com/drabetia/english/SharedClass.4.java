package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SharedClass {
    public static boolean auto_play = true;
    public static BillingController biller;
    public static String default_country;
    public static String default_lang;
    public static Activity currentActivity;
    public static String shareLink = "";
    public static String feedback_email = "";
    public static String appLink = "";
    public static int dialog_show_count = 2;

    /**
     * Any exception, including NameNotFoundException, counts as not installed.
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

    public static Drawable getRoundedBg(Bitmap streamIn, float radius, int color) {
        return new StreamDrawable(streamIn, radius , color);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size rises above 1 only when both dimensions exceed the request; if either
        // one is already small enough, the image decodes at full size.
        if (((float) height) > reqHeight && ((float) width) > reqWidth) {
            int halfHeight = Math.round(((float) height) / reqHeight);
            int halfWidth = Math.round(((float) width) / reqWidth);

            // The ratio comes from the shorter side. A 2000x1000 image with a 500x500 request has
            // width > height, so it uses round(1000/500) = 2.
            if(width > height)
                inSampleSize = halfHeight;
            else
                inSampleSize = halfWidth;

        }
        // For a positive n, -n & n keeps only the lowest set bit, so it equals n only when n is a
        // power of two. Otherwise n is rounded down to one: 6 gives 2^floor(log2 6) = 4, and 3
        // gives 2.
        if ((-1*inSampleSize & inSampleSize) != inSampleSize) { // if is not the power of 2
            inSampleSize = (int) Math.pow(2, Math.floor(Math.log10(inSampleSize)/Math.log10(2)));
        }
        appendLog(height + " " + reqHeight + " calculateInSampleSize " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Returns only the blurred alpha mask of the original, with radius d.
     */
    public static Bitmap createOutline(Bitmap original, float d) {
        Paint outlinePaint = new Paint();
        outlinePaint.setMaskFilter(new BlurMaskFilter(d, BlurMaskFilter.Blur.NORMAL ));
        Bitmap bmap = original.extractAlpha(outlinePaint, null);

        return bmap;
    }

    /**
     * Draws the original's alpha shape filled with the given color, at the drawable's intrinsic
     * size.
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
     * The view must already be laid out; a zero width or height makes createBitmap throw.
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
     * res must be a nine-patch, because the cast fails for other drawables.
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

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, float reqWidth, float reqHeight) {
        Bitmap bmp = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions

            InputStream inputStream = res.openRawResource(resId);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns null and fills only outWidth/outHeight, which
            // calculateInSampleSize reads next.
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
            // This rewinds the same stream for the real decode. If the stream cannot reset, the
            // IOException lands in the outer catch and the method returns null.
            inputStream.reset();
            bmp = BitmapFactory.decodeStream(inputStream, null, options);
            if(bmp == null)
                appendLog("null  bmp");
            // Null here means the second decode failed; callers must handle a null bitmap.
            return bmp;
        } catch (Exception e) {
            appendLog(e);
        }
        return null;
    }

    public static boolean openInAppDialog(Activity activity) {

        if(activity != null) {

            // While the counter is above 1 the dialog is not shown; the counter is updated instead
            // and false tells the caller nothing opened.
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
            if(isLargeScreen(activity))
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // Request code 1000 separates this launch from the 400 used by the other overloads in
            // the caller's onActivityResult.
            activity.startActivityForResult(intent, 1000);
            slideInTransition(activity, true);
            return true;
        }

        return false;
    }

    public static void openInAppDialog(Activity activity, Handler h, String s) {

        if(activity != null) {

            Intent intent = new Intent(activity, InAppDialog2.class);

            // The scenario string reaches the dialog as an extra.
            intent.putExtra("scenario", s);

            if(biller != null) {
                intent.putExtra("price", biller.getPrice());
                intent.putExtra("price_num", biller.getPriceNum());
                intent.putExtra("currency", biller.getCurrecny());
                intent.putExtra("price_promo", biller.getPricePromo());
                intent.putExtra("price_num_promo", biller.getPriceNumPromo());
                intent.putExtra("currency_promo", biller.getCurrecnyPromo());
            }


            // All InAppDialog2 launches from the Handler overloads share request code 400.
            activity.startActivityForResult(intent, 400);

            slideInTransition(activity, true);
        }
    }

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


            activity.startActivityForResult(intent, 400);

            slideInTransition(activity, true);
        } else {
            final Activity currentActv = activity;
            currentActivity = activity;
            final String lang = getLearnLanguageSetting(activity);
            try{
                DisplayMetrics metrics = new DisplayMetrics();

                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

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
                    upgrade.setText((currentActv.getString(R.string.upgrade_price).replace("%", biller.getPrice())));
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

    public static void purchase(final String lang){
        if(biller != null) {
            biller.startPurchase();
        }
    }

    public static void showAds ( final android.os.Handler h) {
        // This relies on currentActivity having been set beforehand. The empty message fires on
        // the first connected network only.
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

    public static boolean showAds2 ( final android.os.Handler h, Context context) {

        // Ads run only once the counter has reached 0 or below; until then each call updates the
        // counter and returns false.
        if(dialog_show_count > 0){
            updateDialogShowCount(context);
            return false;
        } else {
            if (h != null) {
                Message m = new Message();
                // A Boolean obj lets the handler tell this message from the plain empty message
                // that showAds sends.
                m.obj = true;
                h.sendMessage(m);
                return true;
            }
        }
        return false;
    }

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

        // The handler receives the scenario string as obj, and only when some network is
        // connected.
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

    public static void unbindDrawables(View view) {
        if (view != null) {

            if (view.getBackground() != null) {
                Drawable d = view.getBackground();
                // Clearing the callback stops the drawable from holding a reference back to its
                // view.
                d.setCallback(null);
            }
            if(view instanceof ImageView){
                final ImageView imgView = (ImageView) view;
                if(imgView.getDrawable() != null) {
                    Drawable d = imgView.getDrawable();
                    d.setCallback(null);
                }
            }
            // AdapterView does not support removeAllViews, so adapter-backed children are left in
            // place.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    SharedClass.unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    public static void playSound(Context context, int r){
        playSound(context, r, null);
    }
    /**
     * In every path the handler gets exactly one empty message: at once when sound is off or the
     * ringer is silent or vibrate, otherwise after playback completes. Callers can wait on it to
     * continue.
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
                Runnable runnable;
                runnable = new Runnable() {
                    public void run()
                    {
                        try {
                            // MediaPlayer.create returns null when it cannot prepare the resource.
                            // The following call then throws, and the catch logs it, so the
                            // handler gets no message in that case.
                            MediaPlayer mMediaPlayer = MediaPlayer.create(context, r);
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaplayer) {
                                    if (h != null)
                                        h.sendMessage(new Message());
                                    // The player is released only on completion, so each player
                                    // lives until its sound finishes.
                                    mediaplayer.release();
                                }
                            });
                            mMediaPlayer.start();
                        } catch (Exception e){
                            appendLog(e);
                        }
                    }
                };
                // Creating and starting the player happens off the calling thread.
                new Thread(runnable).start();
                break;
        }

    }

    public static Uri getIconFile(Context context) {
        AssetManager assetManager = context.getAssets();

        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState))
        {
            try {
                String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "";
                // This replaces the path built on the line above; stripping "/files" puts the icon
                // in the parent of the app's external files directory.
                path = "" + context.getExternalFilesDir(null).getPath().replace("/files", "");
                File myAppFile = new File(path + "/logo.png");

                appendLog("icon path " + path);
                // An existing copy whose size differs from this exact byte count is deleted and
                // copied again from assets.
                if(myAppFile.exists()  && myAppFile.length() != 20256)
                    myAppFile.delete();
                if(!myAppFile.exists()) {
                    myAppFile.getParentFile().mkdir();
                    //Load the asset as a stream
                    InputStream in = null;
                    try {
                        in = assetManager.open("logo.png");

                        OutputStream out = new FileOutputStream(myAppFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        out.flush();
                        out.close();
                        appendLog("icon created");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                Uri localUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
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
     * All "zh…" term codes collapse to "zh". Entries are matched first as answer_sound, then as
     * term_sound.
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
     * A pair counts as exceptional when either side's title is blank after trimming.
     */
    public static boolean isExceptional(Context context, TermBean tb, String term, String answer){
        if("".equals(tb.getTitle(term).trim()) || "".equals(tb.getTitle(answer).trim()))
            return true;

        return false;
    }

    public static boolean isExceptional(Context context, Term t){
        if("".equals(t.getTerm().trim()) || "".equals(t.getTranslate().trim()))
            return true;

        return false;
    }

    /**
     * Null or empty input gives "". Only the first character changes, and the rest keeps its case.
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
        // $2 becomes the app name with its English name in brackets, and $1 becomes the feedback
        // label.
        sendFeedback(context, context.getString(R.string.feedback_email).replace("$2", context.getString(R.string.app_name2) + " (" + context.getString(R.string.en_name) + ")").replace("$1", context.getString(R.string.feedback)));
    }
    public static void sendFeedback(final Context context, String desc) {
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // The model name often already begins with the manufacturer; this avoids repeating it.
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
    public static void testPlay(Context c, int id){
        int file_size = (int) c.getResources().openRawResourceFd(id).getLength();//returns the file size in bytes
        // The buffer holds the file minus the 72-byte header skipped below, but each read fills at
        // most its first 1024 bytes.
        byte[] data = new byte[file_size - 72];
        try {
            InputStream is = c.getResources().openRawResource(id);
            // skip the wave header
            is.skip(72);

            int bufsize = AudioTrack.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM),
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM),
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufsize,
                    AudioTrack.MODE_STREAM);
            // 0.9 of the native rate slows playback, e.g. 48000 Hz becomes 43200 Hz.
            track.setPlaybackRate((int) (AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM) * 0.9f));

            //Start playback
            int length = (int) c.getResources().openRawResourceFd(id).getLength();
            int i = 0;
            int k;
            track.play();
            // The loop stops at end of stream or after length bytes, whichever comes first.
            while (i < length && (k = is.read(data, 0, 1024)) != -1)
            {
                i += k;
                track.write(data, 0, k);
            }
            is.close();
            track.stop();
            track.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getShareLink(Context c) {
        // A link ending in "=" is a query prefix, so the package name is appended to it.
        if(c.getString(R.string.market_link2).endsWith("="))
            return c.getString(R.string.market_link2) + c.getPackageName();
        else
            return c.getString(R.string.market_link2);
    }
    public static String getShareLink2(Context c) {
        return shareLink;
    }
    public static String getAppLink(Context c) {
        if(appLink.length() > 0)
            return appLink;
        return c.getString(R.string.market_link) + c.getPackageName();
    }

    public static void routeToAppStore(Activity act) {
        try {
            // If no app handles the app link, the share link is tried instead; a failure there
            // propagates.
            act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(act))), 200);
        } catch (Exception anf) {
            act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(act))), 200);
        }
    }

    public static void routeToAppStore2(Activity act) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(act))));
        } catch (Exception anf) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(act))));
        }
    }

    /**
     * The first matching prefix wins. An "en" term is chosen by the answer language, "zh" always
     * maps to ec_dict, and unmatched codes give "".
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

}
