/*
 * Builds AdMob AdView banners for an activity and works out the pixel height a banner will take.
 * The generateAds3 overloads fill in a unit id from SharedClass.getAdsId, a width from the
 * container's current width and a smart-banner flag. They then pass everything to the
 * five-argument version, which picks a unit id and size, loads a request, and returns the view or
 * null. generateAds4 and generateAds5 build medium-rectangle and large-banner views the same way.
 * In all three builders, a non-empty SharedClass.admob_standard_id replaces the unit id passed in.
 * None of them adds the view to the ViewGroup.
 */
package com.drabetia.english;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class	AdsController
{
	/**
	 * These three tables are parallel and share an index: banner width in dp, the matching fixed
	 * AdSize, and the string resource holding that size's unit id. Widths ascend, so the loops
	 * scan from the end to find the widest one that fits.
	 */
	static	int	banner_widths[] = { 320, 468, 728 };
	static	AdSize	banners[] = { AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD };
	static	int	banner_ids[] = { R.string.admob_id_banner, R.string.admob_id_fullbanner, R.string.admob_id_leaderboard };
	int	i;

	static	public	AdView	generateAds3( Activity activity, ViewGroup viewGroup )
	{
		// Takes the smart-banner path with the container's width; with a non-empty id that means
		// AdSize.SMART_BANNER.
		return generateAds3( activity, viewGroup, true );
	}
	/**
	 * Forces the non-smart path, so the caller's pixel width drives an anchored adaptive size.
	 */
	static	public	AdView	generateAds3( Activity activity, ViewGroup viewGroup, float ads_width )
	{
		String adsId = SharedClass.getAdsId( activity );
		return generateAds3( activity, viewGroup, adsId, false, ads_width );
	}
	static	public	AdView	generateAds3( Activity activity, ViewGroup viewGroup, boolean smartBanner )
	{
		String adsId = SharedClass.getAdsId( activity );
		// getWidth() is 0 before the container is laid out; with smartBanner false, a zero width
		// falls back to SMART_BANNER.
		float ads_width = viewGroup.getWidth();
		return generateAds3( activity, viewGroup, adsId, smartBanner, ads_width );
	}
	static	public	AdView	generateAds3( Activity activity, ViewGroup viewGroup, String adsId )
	{
		float ads_width = viewGroup.getWidth();
		return generateAds3( activity, viewGroup, adsId, true, ads_width );
	}
	 	
	/**
	 * ads_width is in pixels and is divided by the display density to get dp before it is compared
	 * with banner_widths.
	 */
	static	public	AdView	generateAds3( Activity activity, ViewGroup viewGroup, String adsId, boolean smartBanner, float ads_width )
	{
		// Whenever the global standard id is non-empty it wins over adsId, so the id passed in by
		// any overload is dropped.
		if ( null != SharedClass.admob_standard_id && SharedClass.admob_standard_id.length() > 0 ) {
			adsId = SharedClass.admob_standard_id;
		}

		SharedClass.appendLog( "adsid=" + adsId + " " + smartBanner + " " + ads_width );

		try {
			WebViewDatabase db = WebViewDatabase.getInstance( activity );
			if ( null == db ) {
				return	null;
			}
			AdView adView = new AdView( activity );
			// An empty id chooses the unit id by width. For example, 800 px at density 2.0 gives
			// 400 dp, and the scan from 728 downward stops at 468, so the full-banner id is used.
			// The size is still the adaptive size for the full width, not FULL_BANNER.
			if ( adsId.equals( "" ) )
			{
				DisplayMetrics	dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics( dm );
				int	ads_w = (int)(ads_width / dm.density);
				for ( int i = banner_widths.length - 1;  i >= 0;  i -- ) {
					if ( banner_widths[i] <= ads_w ) {
						adView.setAdUnitId( activity.getString( banner_ids[i] ) );
						SharedClass.appendLog( "adsid=" + activity.getString( banner_ids[i] ) + " " + ads_w + " " + banner_widths[i] );
						adView.setAdSize( getAdSize( activity, ads_width ) );
						break;
					}
				}
			} else {
				adView.setAdUnitId( adsId );
				// With smartBanner set, ads_width plays no part in the size.
				if ( smartBanner ) {
					adView.setAdSize( AdSize.SMART_BANNER );
				} else {
					if ( ads_width != 0 ) {
						DisplayMetrics	dm = new DisplayMetrics();
						activity.getWindowManager().getDefaultDisplay().getMetrics( dm );
						int	ads_w = (int)(ads_width / dm.density);
						// The loop only tests that at least one banner width fits; whichever index
						// matches, the same adaptive size is set.
						for ( int i = banner_widths.length - 1;  i >= 0;  i -- ) {
							if ( banner_widths[i] <= ads_w ) {
								SharedClass.appendLog( "adsid=" + adsId + " " + ads_w + " " + banner_widths[i] );
								adView.setAdSize( getAdSize( activity, ads_width ) );
								break;
							}
						}
					} else {
						adView.setAdSize( AdSize.SMART_BANNER );
					}
				}
			}

			// Large screens get request state 1 and others get 0; the state only selects between
			// the two colour sets in generateAdRequest3.
			if ( SharedClass.isLargeScreen( activity ) ) {
				adView.loadAd( generateAdRequest3( 1 ) );
			} else {
				adView.loadAd( generateAdRequest3( 0 ) );
			}

			return	adView;
		}
		catch ( Exception e )
		{
			// Any exception during creation or loading yields null, so callers must cope with a
			// missing view.
			return	null;
		}
	}
	
	static	public	AdRequest	generateAdRequest3( int state )
	{
		Bundle	extras = new Bundle();

		// State 0 picks the white background set; any other value picks the light-gray one.
		if ( state == 0 ) {
			extras.putString( "color_bg", "ffffff" );
			extras.putString( "color_bg_top", "ffffff" );
			extras.putString( "color_link", "000000" );
			extras.putString( "color_text", "000000" );
			extras.putString( "color_url", "696969" );	// dim gray
		} else {
			extras.putString( "color_bg", "f2f2f2" );
			extras.putString( "color_bg_top", "f2f2f2" );
			extras.putString( "color_link", "000000" );
			extras.putString( "color_text", "000000" );
			extras.putString( "color_url", "696969" );	// dim gray
		}

		return	new AdRequest.Builder().build();
	}

	/**
	 * Builds a MEDIUM_RECTANGLE view. An empty adsId falls back to the rectangle resource id, and
	 * a non-empty standard id then overrides either.
	 */
	static	public	AdView	generateAds4( Activity activity, ViewGroup viewGroup, String adsId )
	{
		try {
			WebViewDatabase db = WebViewDatabase.getInstance( activity );
			if ( null == db ) {
				return	null;
			}
			AdView adView = new AdView( activity );
			if ( adsId.equals( "" ) ) {
				adsId = activity.getString( R.string.admob_id_rectangle );
			}
			if ( null != SharedClass.admob_standard_id && SharedClass.admob_standard_id.length() > 0 ) {
				adsId = SharedClass.admob_standard_id;
			}
			SharedClass.appendLog( "rectangle id " + adsId );
			adView.setAdUnitId( adsId );
			adView.setAdSize( AdSize.MEDIUM_RECTANGLE );

			if ( SharedClass.isLargeScreen( activity ) ) {
				adView.loadAd( generateAdRequest3( 1 ) );
			} else {
				adView.loadAd( generateAdRequest3( 0 ) );
			}

			return	adView;
		}
		catch ( Exception e )
		{
			return	null;
		}
	}

	/**
	 * Builds a LARGE_BANNER view but returns null when the container is narrower than 320 dp. A
	 * width of 0, as before layout, is still let through.
	 */
	static	public	AdView	generateAds5( Activity activity, ViewGroup viewGroup, String adsId )
	{
		if ( adsId.equals( "" ) ) {
			adsId = activity.getString( R.string.admob_id_rectangle );
		}
		if ( null != SharedClass.admob_standard_id && SharedClass.admob_standard_id.length() > 0 ) {
			adsId = SharedClass.admob_standard_id;
		}
		SharedClass.appendLog( "rectangle id " + adsId );
		try {
			WebViewDatabase db = WebViewDatabase.getInstance( activity );
			if ( null == db ) {
				return	null;
			}
			DisplayMetrics	dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics( dm );
			float	ads_width = viewGroup.getWidth();
			int	ads_w = (int)(ads_width / dm.density);
			if ( ads_w < 320 && ads_w > 0 ) return	null;
			AdView adView = new AdView( activity );
			adView.setAdUnitId( adsId );
			adView.setAdSize( AdSize.LARGE_BANNER );

			try {
				// The inflation result picks the request state: a non-null view gives 0, while
				// null or an inflation error gives 1.
				View	layout = activity.getLayoutInflater().inflate( R.layout.large, null );
				if ( null != layout ) {
					adView.loadAd( generateAdRequest3( 0 ) );
				} else {
					adView.loadAd( generateAdRequest3( 1 ) );
				}
			} catch ( Exception e ) {
				SharedClass.appendLog( e );
				adView.loadAd( generateAdRequest3( 1 ) );
			}

			return	adView;
		}
		catch ( Exception e )
		{
			return	null;
		}
	}
	
	/**
	 * Returns the pixel height to reserve for a banner of the given pixel width. A null activity
	 * returns a raw 50 with no density scaling.
	 */
	static	public	int	getAdsHeight( Activity activity, float ads_width )
	{
		if ( null == activity ) {
			return	50;
		}
		DisplayMetrics	dm = new DisplayMetrics();
		// Normally the adaptive size's height decides; the table fallback below runs only when
		// getAdSize returns null.
		AdSize	adSize = getAdSize( activity, ads_width );
		if ( null != adSize ) {
			SharedClass.appendLog( "adsize " + adSize.getHeightInPixels( activity ) );
			return	adSize.getHeightInPixels( activity );
		} else {
			activity.getWindowManager().getDefaultDisplay().getMetrics( dm );
			int	ads_w = (int)(ads_width / dm.density);
			// The fallback maps the widest fitting width to a dp height: 468 gives 60, 728 gives
			// 90, and anything below 468 gives 50. For example, 500 dp at density 1.5 matches 468
			// and returns (int)(60*1.5)=90 px.
			for ( int i = banner_widths.length - 1;  i >= 0;  i -- ) {
				if ( banner_widths[i] <= ads_w ) {
					if ( 1 == i ) {
						return	(int)(60 * dm.density);
					} else if ( 2 == i ) {
						return	(int)(90 * dm.density);
					} else {
						break;
					}
				}
			}
		}
		return	(int)(50 * dm.density);
	}
	/**
	 * Converts pixels to dp with the default display's density, then asks AdMob for the anchored
	 * adaptive size in the current orientation. The int cast truncates, so 719 px at 2.0 becomes
	 * 359 dp.
	 */
	private	static	AdSize	getAdSize( Activity activity, float ads_width )
	{
		Display	display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics( outMetrics );

		float	density = outMetrics.density;
		
		int	adWidth = (int)(ads_width / density);
		
		return	AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( activity, adWidth );
	}
}
