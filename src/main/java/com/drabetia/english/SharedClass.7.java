package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {

	public static Context mContext;
	
	public static String extra_path;
	
	public static int session_timeout = 4000;
	public static int socket_timeout = 1000;
	
	public static String voice_type = "m";
	public static int dialog_show_count = 2;
	
	public static String ads_config_link = "";
	
	public static void appendLog(String log) { }
	
	public static void setContext(Context context){
		mContext = context;
	}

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

	public static int getAdsConfiguration(Activity activity){
		try {
			String config_link = SharedClass.ads_config_link;
			// The country code comes from the SIM, then the network, then the default locale, so
			// the same device can report a different country after a SIM change.
			String params = "?device_type=android&app_bundle=" + activity.getPackageName() + "&size=3&country_code=" + getLocation(activity);
			String link = config_link + (isLargeScreen(activity) ? params + "&tablet=true" : params + "&tablet=false");
			// switch to the other host when the configured one does not answer
			if (testSoundLink(link) != 200) {
				if (SharedClass.ads_config_link.contains("primary-host.example/")) {
					// Only the host is replaced. The query string built above is not added to the
					// swapped link, so the request to the other host carries no parameters.
					link = SharedClass.ads_config_link.replace("primary-host.example/", "backup-host.example/");
				}
				else if (SharedClass.ads_config_link.contains("backup-host.example/")) {
					link = SharedClass.ads_config_link.replace("backup-host.example/", "primary-host.example/");
				}
			}
			URL url = new URL(link);
			HttpURLConnection connection;
			if (link.startsWith("https://")) {
				connection = (HttpsURLConnection) url.openConnection();
			}
			else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(session_timeout);
			connection.setConnectTimeout(socket_timeout);
			connection.setRequestMethod("GET");
			// The device's own agent string is kept from its first "(" onward and placed after
			// "Mozilla/5.0 ", so the server sees a browser-style agent.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
			int responseCode = connection.getResponseCode();
			appendLog(link + " " + responseCode);
			if (responseCode == 200) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = pref.edit();
				// The two stored ad values are cleared before the body is read. A 200 response
				// that fails verification or lacks these keys therefore leaves them absent rather
				// than stale.
				editor.remove("NATIVE_AD_RANGE");
				editor.remove("NEXT_AD_PROVIDER");
				editor.commit();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				ArrayList<String> lines = new ArrayList<>();
				boolean verified = false;
				String line;
				// Every non-comment line is read before any key is stored, because the VERIFY line
				// may come after the key lines it vouches for.
				while ((line = reader.readLine()) != null) {
					// skip comments and blank lines
					if (line.startsWith("#") || line.trim().length() == 0) {
						continue;
					}
					appendLog(line);
					if (line.startsWith("VERIFY=")) {
						// Verification needs an exact match with this app's package name. Any
						// other VERIFY value is ignored, but it does not undo an earlier match.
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
						// Each kept line must contain "=". Without one, indexOf returns -1 and
						// substring throws, and the outer catch turns that into a -1 result.
						String key = entry.substring(0, entry.indexOf("="));
						// The value is everything after the first "=", so it may itself contain
						// "=". For example, "NATIVE_AD_RANGE=a=b" stores "a=b".
						String value = entry.substring(entry.indexOf("=") + 1);
						appendLog(key + " " + value);
						// Only NATIVE_AD_RANGE and NEXT_AD_PROVIDER are stored. Each is committed
						// at once, and a repeated key keeps the last value.
						if (entry.startsWith("NATIVE_AD_RANGE=")) {
							pref.getString("NATIVE_AD_RANGE", "");
							SharedPreferences.Editor entry_editor = pref.edit();
							entry_editor.putString("NATIVE_AD_RANGE", value);
							entry_editor.commit();
							continue;
						}
						if (entry.startsWith("NEXT_AD_PROVIDER=")) {
							pref.getString("NEXT_AD_PROVIDER", "");
							SharedPreferences.Editor entry_editor = pref.edit();
							entry_editor.putString("NEXT_AD_PROVIDER", value);
							entry_editor.commit();
						}
					}
					reader.close();
					connection.getInputStream().close();
					connection.disconnect();
					// Returns 0 only for a 200 response with a matching VERIFY line. Any other
					// outcome, including an exception, gives -1.
					return 0;
				}
				reader.close();
				connection.getInputStream().close();
				connection.disconnect();
				return -1;
			}
		} catch (Exception e) {
		}
		return -1;
	}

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

	public static boolean isUpdate(String package_name, int min_version_code, Context context){
		PackageManager pm = context.getPackageManager();
		boolean result = false;
		try {
		    PackageInfo info = pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		    String version = info.versionName;
		    int version_code = info.versionCode;
		    
		    appendLog("isUpdate "+version_code+" "+min_version_code);
		    result = true;
		    // The check compares only the integer version code. The version name is read but plays
		    // no part in the result.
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

	public static void updateDialogShowCount(Context context){
		// The stored count falls by one on each call until it reaches 0. After that the field is
		// set to -1 in memory only, and nothing new is written to preferences.
		if (SharedClass.dialog_show_count > 0) {
			dialog_show_count--;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt("dialog_show_count", dialog_show_count);
			editor.commit();
		}
		else {
			dialog_show_count = -1;
		}
	}
	
	public static int testSoundLink(String URL){
		// An empty link returns -1 at once without opening a connection. Any exception also gives
		// -1, so 0 is returned only if getResponseCode itself yields 0.
		if (URL.length() == 0) return -1;
		int responseCode = 0;
		// The check is a plain prefix test, so a link starting "https" opens an HttpsURLConnection
		// and any other link opens a plain HttpURLConnection.
		if (URL.startsWith("https")) {
			try {
				java.net.URL u = new java.net.URL(URL);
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
				java.net.URL u = new java.net.URL(URL);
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

	public static void setVoiceType(Context context, String voice_type){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("voice_type", voice_type);
		editor.commit();
		SharedClass.voice_type = voice_type;
	}
	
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
	
	public static boolean hasGender(String language_code){
		if (language_code.equals("de")){
			return true;
		}
		else if (language_code.equals("ja")){
			return true;
		}
		return false;
	}

	public static void slideInTransition(Context context) {
		slideInTransition(context, false);
	}

	public static void slideOutTransition(Context context) {
		slideOutTransition(context, false);
	}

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

	public static void setTint(final Context context, final ImageView iv, int drawable_id, int alpha, final int normal_color, final int click_color, boolean change_color) {
		
		try {
			

        	Drawable d = ContextCompat.getDrawable(context, drawable_id);
        	
			// Copying the drawable through its constant state and mutating it keeps the colour
			// filter from tinting other users of the same resource.
			Drawable d1 = d.getConstantState().newDrawable().mutate();
			
	    	iv.setImageDrawable(d1);

	        if (change_color) {
		        iv.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
				iv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
				        // The tap colour is shown for every action except UP and CANCEL, so a move
				        // keeps it. Returning false lets click handling continue.
				        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
				        {
				        	ImageView iv4 = (ImageView)v;
				        	
				        	iv4.clearColorFilter();
					        iv4.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
				        }
				        else
				        {
				        	ImageView iv4 = (ImageView)v;
				        	
				        	iv4.clearColorFilter();
					        iv4.setColorFilter(context.getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
				        }
						return false;
					}

				});
				
				// The parent forwards its touches to the image, so touching the parent area also
				// switches the image's colour. It must be a View, and any touch listener it
				// already had is replaced.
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
	        	// Without change_color the filter uses the default mode and no touch listeners are
	        	// set.
	        	iv.clearColorFilter();
		        iv.setColorFilter(context.getResources().getColor(normal_color));
	        }
	        
		} catch (Exception e) {
			
			// Any failure while tinting falls back to the plain untinted resource.
			iv.setImageResource(drawable_id);
			
		}
	        
	}

	/**
	 * This overload uses the given drawable directly without mutating a copy, so the filter
	 * applies to that same instance.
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
			        	ImageView iv4 = (ImageView)v;
			        	        	
			        	iv4.clearColorFilter();
				        iv4.setColorFilter(context.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
			        }
			        else
			        {
			        	ImageView iv4 = (ImageView)v;
			        	
			        	iv4.clearColorFilter();
				        iv4.setColorFilter(context.getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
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

	public static void shareItem(Activity mContext, String item_name, String app_link){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_link+"\n"+getShareLink2(mContext));
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, item_name);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// The read permission lets the receiving app open the icon file passed as the stream
			// extra.
			sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, SharedClass.getIconFile(mContext));

	    mContext.startActivity(Intent.createChooser(sharingIntent,mContext.getResources().getString(R.string.share)));
	}
	
	public static boolean getShowCard(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean("show_card", false);
	}

	public static void setShowCard(Context context, boolean show){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("show_card", show);
	    editor.commit();
	}

	public static void clearAllProcessedSoundFiles(){
		
		File sdDir = new File(extra_path);

	    try {
	        if (sdDir.exists()) {
	            if (sdDir.isDirectory()) {
		            // listFiles can return null. The resulting exception is caught, and nothing is
		            // deleted.
		            for (File file : sdDir.listFiles()) {
		                if (file.isFile() && file.exists()) {
		                	// Only files ending in "_2.wav" or "_3.wav" are removed, and other wav
		                	// files in the folder are kept.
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
	
	public static void clearAllSoundFiles(String extra_path){
		try {
			File sdDir = new File(extra_path);
				
	        if (sdDir.exists()) {
	            if (sdDir.isDirectory()) {
		            for (File file : sdDir.listFiles()) {
		                // Deletes every wav file directly in the folder. Subfolders are skipped,
		                // not searched.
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

	public static void clearAllSoundFiles2(String extra_path){
		
		File sdDir = new File(extra_path);

	    try {
	        if (sdDir.exists()) {
	            if (sdDir.isDirectory()) {
	                
		            for (File file : sdDir.listFiles()) {
		                if (file.isFile() && file.exists()) {
		                	
		                	// Deletes every regular file directly in the folder, whatever its
		                	// extension.
		                	file.delete();
		                }
		            }
	            }
	         }
	    } catch (Exception e) { 
	    	appendLog(e);
	    	
	    }
		
	}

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

            // The drawn rectangle is inset by the margin on all four sides. For example, 100x80
            // bounds with a margin of 4 give the rectangle from (4,4) to (96,76).
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);

            if (USE_VIGNETTE) {
                // The gradient centre's y is divided by 0.7 here and later scaled by 0.7 in the
                // matrix, so it lands back at the rectangle's centre while the ring becomes an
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

                // The vignette is drawn over the bitmap, so the image darkens toward its edges.
                // The shader is rebuilt on every bounds change.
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
            // This always reports translucent, because the rounded corners and vignette leave some
            // pixels see-through.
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

}
