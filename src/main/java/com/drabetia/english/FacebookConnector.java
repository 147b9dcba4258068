/*
 * Wraps a Facebook SDK session for posting to the feed, keeping the access token and its expiry in
 * the default shared preferences under "access_token" and "access_expires". publish loads those
 * values into the session. If the session is valid and a network is up, it opens the "feed"
 * dialog; if the session is not valid, it calls authorize instead. authorize asks for the
 * publish_stream permission and saves the token on success. Every authorize failure or cancel, and
 * every feed dialog error, removes both keys so that the next publish goes through authorize
 * again.
 */
package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookConnector {

	private String appId;
	/**
	 * One session object is shared by authorize, publish and extendToken, so a token set by one is
	 * seen by the others.
	 */
	public Facebook facebook;
	private SharedPreferences sharedPrefs;
	private Context context; 
	
	/**
	 * The context is kept for extendToken, and the preferences are that context's default
	 * preferences.
	 */
	public FacebookConnector(Context context) {
		appId = "YOUR_FACEBOOK_APP_ID";
		this.context = context;
	    facebook = new Facebook(appId);
	    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);	    
	}
	
	public void authorize(final Activity cur_c) {
		
		// Counts as online only when a network of type WIFI or MOBILE reports connected. For
		// example, with Wi-Fi off and mobile data connected, connected becomes true, while other
		// network types never set it.
		boolean connected = false;
	    ConnectivityManager cm = (ConnectivityManager) cur_c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                connected = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                connected = true;
	    }	
		if (connected) {
			SharedClass.appendLog("fb authorize");
			try {			
			// SharedClass.FB_SHARE is passed as the request code for the login activity result.
			facebook.authorize(cur_c, new String[] {"publish_stream"}, SharedClass.FB_SHARE, new Facebook.DialogListener() {
				@Override			
				public void onComplete(Bundle values) {
					SharedClass.appendLog("fb " + facebook.getAccessExpires());
		            // commit writes synchronously, so a publish call right after this sees the new
		            // token and expiry.
		            SharedPreferences.Editor editor = sharedPrefs.edit();
		            editor.putString("access_token", facebook.getAccessToken());
		            editor.putLong("access_expires", facebook.getAccessExpires());
		            editor.commit();
		            
				}
				@Override			
				public void onFacebookError(FacebookError e) {
					SharedClass.appendLog("FacebookError "+e.getErrorType()+" "+e.getMessage());
		            Toast.makeText(cur_c, R.string.error_general, Toast.LENGTH_SHORT).show();
		            
		            // Clearing both keys makes publish read null and -1 next time, which leads it
		            // back to authorize.
		            SharedPreferences.Editor editor = sharedPrefs.edit();
		            editor.remove("access_token");
		            editor.remove("access_expires");
		            editor.commit();
				}	
				@Override
				public void onError(DialogError e) {
					SharedClass.appendLog("error"+e.getMessage());
		            Toast.makeText(cur_c, R.string.error_general, Toast.LENGTH_SHORT).show();
		            
		            SharedPreferences.Editor editor = sharedPrefs.edit();
		            editor.remove("access_token");
		            editor.remove("access_expires");
		            editor.commit();
				}
				@Override
				public void onCancel() {
					// A cancel clears the stored token like an error does, but shows no toast.
					SharedClass.appendLog("fb cancel");
		            SharedPreferences.Editor editor = sharedPrefs.edit();
		            editor.remove("access_token");
		            editor.remove("access_expires");
		            editor.commit();
				}
			});
			} catch (Exception e) {
				
			}
		}
		else
		{
			Toast.makeText(cur_c, R.string.error_internet, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void publish(final Activity cur_c, Bundle params) {
		
		final Activity activity = cur_c;
		
		// Defaults are null and -1 when nothing was stored or the keys were removed after a
		// failure.
		String access_token = sharedPrefs.getString("access_token", null);
		long expires = sharedPrefs.getLong("access_expires", -1);
		
		SharedClass.appendLog("fb get "+expires);
		
		// A missing token (null) is applied too, so a token dropped after a failure is not reused.
		facebook.setAccessToken(access_token);
		// Only a positive stored expiry is applied; -1 leaves the session's current expiry value
		// as it is.
		if(expires > 0) {
			facebook.setAccessExpires(expires);
		}
		
		// When the session is invalid, authorize runs instead, and the feed dialog is not opened
		// afterwards, so the caller must publish again.
		if (facebook.isSessionValid()) {
					
				boolean connected = false;
			    ConnectivityManager cm = (ConnectivityManager) cur_c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				for (NetworkInfo ni : netInfo) {
			        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
			            if (ni.isConnected())
			                connected = true;
			        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
			            if (ni.isConnected())
			                connected = true;
			    }			    
				if (connected) {
					try {
						// params come from the caller unchanged; onComplete and onCancel do
						// nothing, and only errors clear the stored token.
						facebook.dialog(cur_c, "feed", params, new Facebook.DialogListener() {
			    		
						@Override
						public void onComplete(Bundle values) {}
				
						@Override
						public void onFacebookError(FacebookError e) {
							SharedClass.appendLog("FacebookError "+e.getErrorType()+" "+e.getMessage());
				            Toast.makeText(activity, R.string.error_general, Toast.LENGTH_SHORT).show();
				            
					        SharedPreferences.Editor editor = sharedPrefs.edit();
				            editor.remove("access_token");
				            editor.remove("access_expires");
				            editor.commit();
				        
				        }
							@Override
							public void onError(DialogError e) {
								SharedClass.appendLog("error"+e.getMessage());
					            Toast.makeText(activity, R.string.error_general, Toast.LENGTH_SHORT).show();
					            
					            SharedPreferences.Editor editor = sharedPrefs.edit();
					            editor.remove("access_token");
					            editor.remove("access_expires");
					            editor.commit();
							}
							@Override
							public void onCancel() {
							}
						});
			
					} catch (Exception e) {
					
					}
				} else {
					Toast.makeText(cur_c, R.string.error_internet, Toast.LENGTH_SHORT).show();
				}
		    } else {
		    	this.authorize(cur_c);
		    }
	}
	
	/**
	 * With a null listener, any refreshed token is not written back to the preferences here, and
	 * exceptions are dropped.
	 */
	public void extendToken() {
		try {
			facebook.extendAccessTokenIfNeeded(this.context, null);
		} catch (Exception e) {
			
		}
	}
}
