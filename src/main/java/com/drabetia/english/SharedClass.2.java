package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class SharedClass {
	
	public static float[] sound_speed_values = {-20.0f, -15.0f, 0.0f, 10.0f, 20.0f};
	public static int sound_speed_index = 2;
	public static float sound_speed = 1.0f;
	public static int font_size_index = 1;
	public static boolean auto_play = true;
	public static boolean parent_control = false;
	public static boolean rated = false;
	public static int like_app = 0;
	public static boolean feedback_send = false;
	public static boolean internal = false;
	
	public static boolean show_phonetic = false;
	public static int max_scenario_click = 4;
	
	public static boolean hide_row = false;
	public static boolean long_press = false;
	public static boolean pro = true;
	
	public static PhraseBean phrasebean;
	
	public static ArrayList<String> suggestionList;
	
	public static String voice_type = "m";
	
	public static int tap_count = 0;
	
	public static int version_major = 0;
	

	public static DataHelper helper = null;
	
	
	/**
	 * The stored or derived preferred language is mapped to a Locale, which becomes both the JVM
	 * default and the resources configuration. Both the underscore and hyphen forms of the Chinese
	 * script codes are accepted.
	 */
	public static void loadLangSetting(Context context) {
		String lang = getPreferredLanguageSetting(context);
		appendLog("loadLangSetting "+lang);
		// Changing Locale.getDefault here also affects the device-locale detection in
		// getPreferredLanguageSetting, but that detection only runs while no preference has been
		// stored.
		if (lang.equals("zh_Hans") || lang.equals("zh-Hans")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("zh", "CN");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			// setLocale is used from API 24 on; older levels assign the locale field directly.
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} else if (lang.equals("es_LA")) {
			Resources resources = context.getResources();
			// "419" is the UN M.49 region code for Latin America, used for es_LA.
			Locale locale = new Locale("es", "419");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
	
	/**
	 * This works the same as the single-argument form, but with the language passed in instead of
	 * read from preferences.
	 */
	public static void loadLangSetting(Context context, String lang) {
		if (lang.equals("zh_Hans") || lang.equals("zh-Hans")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("zh", "CN");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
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
			if (Build.VERSION.SDK_INT >= 24) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
	
	/**
	 * If decoding fails, the exception is only printed and phrasebean keeps its previous value,
	 * which may be null.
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
	 * This returns the first matching term in category, scenario, sub-scenario order, or null when
	 * nothing matches or the phrase data has not been loaded. Note that Term receives lang2 before
	 * lang1.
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
							// With tid_length 1 the caller's id includes the scenario id, so the
							// comparison uses "sid_tid". For example, sid "s1" and tid "5" compare
							// as "s1_5".
							if(tid_length == 1){
								term_tid = scenarioBeans[j].getSid()+"_"+tb.getTid();
							}
							if(term_tid.equals(tid)){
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
	 * This rebuilds suggestionList in place, so existing references to the list see the new
	 * contents. phrasebean must be loaded first, or a NullPointerException is thrown.
	 */
	public static void generateSuggestTermList(String lang1, String lang2, Context context){
		int upper_limit = 24;
		int upper_limit_2 = 24;
		
		// Scripts with denser characters get half the title length limit: 12 instead of 24.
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
						// In internal mode only the two listed terms can be suggested.
						if(internal && !term_tid.equals("bas_gre_1") && !term_tid.equals("bas_gre_4")){
							continue;
						}
						
						
						// A term qualifies only if it is not flagged "R", its parent is "T", and
						// both titles have a length in the range 2..limit. Single-character and
						// empty titles are skipped.
						if(!tb.getFlag().equals("R") && tb.getParent().equals("T") && tb.getTitle(lang2).length() > 1 && tb.getTitle(lang2).length() <= upper_limit
								 && tb.getTitle(lang1).length() > 1 && tb.getTitle(lang1).length() <= upper_limit_2){
							suggestionList.add(tb.getTid());
						}
					}
				}
			}
		}
	}
	
	
	public static boolean compareStarRating(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			String current_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
			// The key holds the version without its last component. For example, "3.2.1" becomes
			// "3.2", so patch releases share one stored value.
			appendLog(settings.getString("starRatingKey", "") + "   +     "  + current_version.substring(0,current_version.lastIndexOf(".")));

			// This returns true only when the stored major.minor matches the current one.
			// Otherwise the current value is stored and false is returned, so the first call for a
			// new major.minor gives false and later calls give true. A versionName with no dot
			// makes lastIndexOf return -1, substring throws, and the method returns false.
			if(!settings.getString("starRatingKey", "").equals(current_version.substring(0, current_version.lastIndexOf(".")))){
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("starRatingKey", current_version.substring(0,current_version.lastIndexOf(".")));
				// commit() writes synchronously, so the next call in the same run already sees the
				// new key.
				editor.commit();    
			}else{
				return true;
			}
			
		}catch (Exception e) {
			appendLog(e);
		}
		
		return false;
	}


	public static void getPreferences(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		sound_speed_index = settings.getInt("speed", 2);
		font_size_index = settings.getInt("font_size", 1);
		auto_play = settings.getBoolean("auto_play", true);
		
		parent_control = settings.getBoolean("parent_control", false);
		
		// When the helper reports an upgrade, the rating state is cleared before the stored values
		// are read back further down, so the reads at the end of this method see the reset values.
		if(helper != null && helper.getUpgraded()){
			setRated(context, false);
			setLikeApp(context, 0);
			setFeedback(context, false);
		}

		// The stored "speed" value indexes sound_speed_values directly, so it must stay in 0..4;
		// index 2 maps to 0.0f, the neutral rate, which is also the default.
		sound_speed = sound_speed_values[sound_speed_index];

		show_phonetic = settings.getBoolean("show_phonetic", true);

		version_major = settings.getInt("version_major", 0);
		try {
			// The major version is the text before the first dot of versionName. For example,
			// "3.2.1" gives 3. A name whose first part is not an integer throws
			// NumberFormatException, and the stored value is then left as it was.
			int new_version_major = Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);

			// This block runs on first launch (nothing stored yet) and whenever the major version
			// goes up. It clears the rating, like and feedback flags so the app asks again for the
			// new major release, and reports device and settings events only once per major
			// version.
			if((version_major == 0) || (version_major < new_version_major)){
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("version_major", Integer.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]));
				editor.commit();
				
				setRated(context, false);
				setLikeApp(context, 0);
				setFeedback(context, false);


				// The context is cast to Activity here, so getPreferences must be called with an
				// Activity whenever this block can run; any other Context throws
				// ClassCastException.
				sendTrackerEvent((Activity) context, "Device Info", "App Default Language", Locale.getDefault().toString(), 1);
				sendTrackerEvent((Activity) context, "Device Info", "OS version", Build.VERSION.RELEASE, 1);
				
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				String device_type = null;
				
				
				// Some models already start with the manufacturer's name, so the name is not
				// repeated. For example, manufacturer "acme" with model "acme X1" gives "Acme x1"
				// only if capitalize does so; the name is never prefixed twice.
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

		// These values are read after the possible resets above, so they reflect any cleared
		// flags.
		rated = settings.getBoolean("rated", false);
		
		like_app = settings.getInt("like_app", 0);
		feedback_send = settings.getBoolean("feedback_send", false);
		hide_row = false;
		long_press = true;
		
		appendLog("get Map "+long_press+" "+hide_row + " "+pro);
		// A value of -1 means the key has never been stored.
		max_scenario_click = settings.getInt("max_scearnio", -1);
		tap_count = settings.getInt("tap_count", 0);
		
		voice_type = settings.getString("voice_type", "m");
	}
	
	//*** get preferred language, learn language setting from shared preference ***//
	
	public static String getPreferredLanguageSetting(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// get the default language of the phone
		Locale locale = Locale.getDefault();

		String lang = settings.getString("preferred_lang", "");
		// With no stored preference, one is derived from the device locale and saved, so this
		// derivation runs only once.
		if (lang.equals("")) {
			String locale_lang = "en_US";
			// The order of these checks matters. The specific es_ES/es_US and en_GB/en_UK prefixes
			// must come before the generic "es" and "en" prefixes, or they would never match.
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
				// Hong Kong can use either script, so the locale script decides between them; with
				// no script, the result is Traditional.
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
			setPreferredLanguage(context, lang);

		} else {
			// Stored bare "es" or "en" values are mapped to their regional form only in the return
			// value; the stored value is not changed.
			if(lang.equals("es")){
				return "es_ES";
			} else if(lang.equals("en")){
				return "en_US";
			}
		}
		appendLog(locale.toString() + " Default lang =" + lang);
		return lang;
	}

	public static String getLearnLanguageSetting(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		String preferred_lang = getPreferredLanguageSetting(context);
		String learn_lang = settings.getString("learn_lang", context.getString(R.string.default_learn_lang));

		// When the learn and preferred languages share the es or en family, the preferred regional
		// variant is returned, so both settings use the same variant.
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

	
}
