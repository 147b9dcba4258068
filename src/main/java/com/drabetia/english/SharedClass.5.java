package com.drabetia.english;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class SharedClass {

    public static Context mContext;
    public static int reward_ad_limit = 0;
    public static int native_ad_limit = 100;

    public static int tap_count = 0;
    public static String dictLink = "";
    public static String homePage = "";
    public static String dict_app = "";
    /**
     * A non-empty dict_app wins; otherwise the ec_dict resource is returned for every language
     * pair, and both language arguments are ignored.
     */
    public static String getOpenDictionaryPackage(String phraseLanguage,String translationLanguage,Context context){
        if(dict_app!=null && dict_app.length()>0){
            return dict_app;
        }else {

            return context.getString(R.string.ec_dict);

        }
    }

    /**
     * A non-empty dictLink overrides all language mapping. Otherwise the link is chosen mainly by
     * phraseLanguage prefix, and translationLanguage is used only for "en", "de", "fr" and "zh".
     * An unknown phrase language gives "".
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

                // For "zh", this default stays unless the translation starts with "fr" or "de".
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
        // These are exact matches, so tags such as "en-US" or "ja_JP" are not recognised.
        boolean hasPronunciation_c = phraseLanguage.equals("en")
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
        return hasPronunciation_c;

    }

    /**
     * Returns true only for the four Chinese script tags. The method sets no typeface itself.
     */
    public static boolean setTypeface(String phraseLanguage){
        boolean bFont_c = phraseLanguage.equals("zh-Hant")
                ||phraseLanguage.equals("zh_Hant")
                ||phraseLanguage.equals("zh-Hans")
                ||phraseLanguage.equals("zh_Hans")

                ;
        return bFont_c;
    }

    /**
     * Shows search ads about half the time. Each call draws a fresh random value.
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
     * The chance percentage grows with tap_count in steps of 10 for every two taps, up to 70 above
     * 12 taps. With 0 or fewer taps the chance is always 0.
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
            // The cast throws when mContext is not an Activity. The exception is swallowed, so the
            // chance is simply left unhalved.
            if(mContext!=null && isLargeScreen((Activity)mContext))

                {
                limit =limit/2;
                }
        } catch (Exception e) {
        }

        // reward_ad_limit caps the chance and starts at 0, so reward ads never show until it is
        // raised.
        if(limit >reward_ad_limit)
            limit=reward_ad_limit;

        // nextInt(100) gives 0 to 99, so a limit of L shows the ad in L of 100 cases. For example,
        // a limit of 30 gives a 30% chance.
        double seed = new Random().nextInt(100);
        appendLog("seed=" + seed);
        if(seed < limit) {
            return true;
        }
        else
            return false;
    }



    /**
     * Same scheme as showRewardAds, with larger steps up to 100, where the ad always shows. There
     * is no large-screen halving.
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

        // native_ad_limit caps the percentage. It starts at 100, so by default it has no effect.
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
     * True in about 75% of calls.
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
     * Calendar months are zero-based, so 11 is December. The window runs inclusively from the 23rd
     * at 00:00:00 to the 29th at 23:59:59, in the default time zone. Milliseconds keep the current
     * time's value, because getInstance fills them in and they are not reset.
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

    public static boolean checkConnection(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection, and it is handled before isConnected is
        // called.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Each language tag is shortened to a short code. "zh_Hant" becomes "zht", "zh_Hans" becomes
     * "zhs", and anything else is cut at the first "_" or "-". For example, learning "en_US" with
     * "zh_Hant" preferred gives prefix + "bvl_en_zht_phrase_android".
     */
    public static String getAdsId(Context context){
        // ads id: ads prefix + bvl_<learn language>_<preferred language>_phrase_android
        String lang_to_learn_c= getLearnLanguageSetting(context);
        String lang_native_c = getPreferredLanguageSetting(context);

        // The Chinese mapping must run before the cut at "_", otherwise both scripts would become
        // "zh".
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

    public static boolean hasZipFile(Context context, String lang_to_learn_c) {

        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }
        // The expected size is read before any storage is touched. A language without a
        // "_size_zipped" resource fails here, before either location is tried.
        int zip_size_on_disk = context.getResources().getInteger(getResource(context, lang_to_learn_c + "_size_zipped", "integer"));

        boolean external_flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (external_flag) {
            try {
                String destinationPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/";

                // The path built just above is always replaced. The app's external files dir with
                // "/files" removed gives its package-level external folder. A null result from
                // getExternalFilesDir throws and is caught, which falls through to internal
                // storage.
                destinationPath = context.getExternalFilesDir(null).getPath();
                // replace removes every "/files" in the path, not only the trailing one.
                destinationPath = destinationPath.replace("/files", "");
                destinationPath += "/";

                File destinationDir = new File(destinationPath);
                if (destinationDir.exists()) {

                    destinationPath = destinationDir+File.separator+lang_to_learn_c + "_pic.jpg";

                    File zipFile = new File(destinationPath);
                    if (zipFile.isFile()) {
                        // A file counts as present only when its length matches the expected size
                        // exactly. Any other length is deleted, so a partial download is never
                        // reported as ready.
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

        // Internal storage is checked even when an external copy was found but had the wrong size,
        // so a matching file in either place is accepted.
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

    public static String getZipFile(Context context, String lang_to_learn_c) {
        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }
        int zip_size_on_disk = context.getResources().getInteger(getResource(context, lang_to_learn_c + "_size_zipped", "integer"));
        boolean external_flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (external_flag) {
            try {
                String destinationPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/";

                destinationPath = context.getExternalFilesDir(null).getPath();//external files dir
                destinationPath = destinationPath.replace("/files", "");
                destinationPath += "/";

                File destinationDir = new File(destinationPath);
                if (destinationDir.exists()) {

                    destinationPath = destinationDir + File.separator + lang_to_learn_c + "_pic.jpg";

                    File zipFile = new File(destinationPath);
                    if (zipFile.isFile()) {
                        if (zipFile.length() == zip_size_on_disk) {
                            // Returns the folder that holds the zip, with a trailing separator,
                            // not the zip path itself. An empty string means no complete zip
                            // exists. Unlike hasZipFile, a size mismatch here leaves the file in
                            // place.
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

    public static String setZipPath(Context context, String lang_to_learn_c) {

        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }

        String destinationPath = "";

        boolean external_flag = false;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            try {
                String a = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/";
                a = context.getExternalFilesDir(null).getPath();
                a = a.replace("/files", "");
                destinationPath = a + "/";

                external_flag = true;
            } catch (Exception e) {
            }
        }

        // Sizes come from integer resources named after the language, e.g. "zh_size_zipped" and
        // "zh_size", so every language passed here needs both entries. Collapsing every "zh"
        // variant to "zh" makes both Chinese scripts share one pair of entries.
        var size_zipped_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size_zipped", "integer"));
        var size_in_app_data_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size", "integer"));

        double destinationPath_c_filesize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0;
        double dict_folder_c_filesize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context) * 1.0;


        // External storage is used only when it can hold the zip and its unpacked data with 10% to
        // spare. For example, a 40 MB zip and 60 MB of data need more than 110 MB free.
        if (external_flag && (dict_folder_c_filesize > (size_zipped_c+size_in_app_data_c)*1.1)) {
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

        // Internal storage is the fallback and uses the same 110% rule. An empty result means
        // neither location has room, and callers have to treat "" as "no path".
        if ((destinationPath_c_filesize > (size_zipped_c+size_in_app_data_c)*1.1)) {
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



    public static String setZipPath2(Context context, String lang_to_learn_c) {

        if(lang_to_learn_c.startsWith("zh"))
        {
            lang_to_learn_c="zh";
        }

        String destinationPath = "";

        boolean external_flag = false;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            try {
                String a = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/";
                a = context.getExternalFilesDir(null).getPath();
                a = a.replace("/files", "");
                destinationPath = a + "/";

                external_flag = true;
            } catch (Exception e) {
            }
        }

        var size_zipped_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size_zipped", "integer"));
        var size_in_app_data_c=context.getResources().getInteger(getResource(context, lang_to_learn_c+"_size", "integer"));

        double destinationPath_c_filesize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0;
        double dict_folder_c_filesize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context) * 1.0;


        // Unlike setZipPath, only the zipped size is checked here. This method fits the case where
        // room is needed for the zip alone.
        if (external_flag && (dict_folder_c_filesize > (size_zipped_c)*1.1)) {
            try {

                File destinationDir = new File(destinationPath);
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                return destinationPath;
            } catch (Exception e) {
            }
        }

        if ((destinationPath_c_filesize > (size_zipped_c)*1.1)) {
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
     * The external check is skipped when storage is not mounted or getExternalFilesDir fails, and
     * then only the internal path decides the result. Only the folder's existence is checked, not
     * its contents.
     */
    public static boolean hasExtraSoundFile(Context context, String lang) {

        if(lang.startsWith("zh"))
        {
            lang="zh";
        }



        String state = Environment.getExternalStorageState();
        appendLog(state + " hasExtraSoundFile " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if ("mounted".equals(state)) {
            try {
                String a = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/sound" + "/" + lang +"/";
                a = context.getExternalFilesDir(null).getPath();
                a = a.replace("/files", "");
                a += "/sound" + "/" + lang + "/";
                File destination_c = new File(a);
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

    public static String getExtraSoundFilePath(Context context, String lang) {
        // Only the part before the first "_" or "-" is kept, e.g. "zh_Hant" becomes "zh" and
        // "en-US" becomes "en". This differs from hasExtraSoundFile, which collapses only "zh"
        // prefixes.
        if(lang.contains("_")) {
            lang=lang.substring(0, lang.indexOf("_"));
        }else if(lang.contains("-")) {
            lang=lang.substring(0, lang.indexOf("-"));
        }



        String state = Environment.getExternalStorageState();
        appendLog(state + " getExtraSoundFilePath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if ("mounted".equals(state)) {
            try {
                String a = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/sound" + "/" + lang +"/";
                a = context.getExternalFilesDir(null).getPath();
                a = a.replace("/files", "");
                a += "/sound" + "/" + lang + "/";
                File destination_c = new File(a);
                if (destination_c.exists()) {
                    return a;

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

    public static String setSoundPath2(Context context, String lang) {
        if(lang.contains("_")) {
            lang=lang.substring(0, lang.indexOf("_"));
        }else if(lang.contains("-")) {
            lang=lang.substring(0, lang.indexOf("-"));
        }
        String state = Environment.getExternalStorageState();
        appendLog(state + " setSoundPath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if ("mounted".equals(state)) {
            try {
                String destinationPath = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/sound" + "/" + lang +"/";
                destinationPath = context.getExternalFilesDir(null).getPath();
                destinationPath = destinationPath.replace("/files", "");

                destinationPath += "/sound" + "/" + lang + "/";


                File destination = new File(destinationPath);
                if (!destination.exists()) {
                    destination.mkdirs();
                }
                // The language is appended twice, once inside destinationPath and once here, so
                // the returned path ends in "/sound/<lang>/<lang>/". Only the outer folder is
                // created.
                return destinationPath+lang+ "/";
            } catch (Exception e) {
            }
        }


        // Internal fallback: only the "sound/" parent is created and the language folder is not.
        String destinationPath = "/data/data/" + context.getPackageName()+"/sound" + "/";
        File destination = new File(destinationPath);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        return destinationPath+lang+"/";

    }





    public static String setSoundPath(Context context, String lang) {

        if(lang.startsWith("zh"))
        {
            lang="zh";
        }


        String destinationPath = "";

        String state = Environment.getExternalStorageState();
        appendLog(state + " setSoundPath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        boolean external_flag = false;
        if ("mounted".equals(state)) {
            try {
                String a = Environment.getExternalStorageDirectory()
                        + "/Android/data/" + context.getPackageName() + "/sound" + "/";
                a = context.getExternalFilesDir(null).getPath();
                a = a.replace("/files", "");
                destinationPath = a + "/sound" +"/";
                external_flag = true;
            } catch (Exception e) {
            }
        }

        var size_in_app_data_c=context.getResources().getInteger(getResource(context, lang+"_size", "integer"));

        double destinationPath_c_filesize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0;
        double dict_folder_c_filesize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context) * 1.0;


        if (external_flag && (dict_folder_c_filesize > (size_in_app_data_c)*1.1)) {
            try {

                File destinationDir = new File(destinationPath);
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                return destinationPath+lang+"/";
            } catch (Exception e) {
            }
        }

        if ((destinationPath_c_filesize > size_in_app_data_c*1.1)) {
            String destinationPath_c = "/data/data/" + context.getPackageName()+"/sound" + "/";
            File destination_c = new File(destinationPath_c);
            if (!destination_c.exists()) {
                destination_c.mkdirs();
            }
            return destinationPath_c+lang+"/";
        }else
        {
            // The "%" in the message is replaced with the required byte count, which is 110% of
            // the unpacked size. An empty string is returned after the toast.
            Toast.makeText(context, context.getString(R.string.msg_no_space).replace("%",""+size_in_app_data_c*1.1), Toast.LENGTH_SHORT).show();
        }

        return "";
    }

    public static String setSoundPath(Context context, String lang, String destinationPath) {
        if(lang.startsWith("zh"))
        {
            lang="zh";
        }

        // destinationPath must already end with a separator, because "sound/" is appended to it
        // directly.
        destinationPath += "sound" +"/";
        File destinationDir = new File(destinationPath);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        return destinationPath+lang+"/";
    }


    /**
     * Matching is case-insensitive against the array_language_extra resource.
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

    public static void openDict(final Activity activity, final String packageDict) {

        try {
            // A present dictionary app is launched. Otherwise a dialog offers to open its store
            // page. Any exception, including one thrown while showing the dialog, is swallowed.
            if (isExist(packageDict,activity)) {
                sendTrackerEvent(activity, "App Corner action", "Launch Dictionary App", ""+ Build.VERSION.RELEASE,1L);
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageDict);
                // getLaunchIntentForPackage can return null for a package without a launcher
                // activity, and in that case nothing happens.
                if (intent != null) {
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

    public static void openNewApp(Activity activity,String packageDict) {
        try {
            sendTrackerEvent(activity, "Track rating", "Go to App Store New App", "",1L);
            // The store link is the market_link resource followed by the package name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link) + packageDict)));
        }catch(Exception e){
            // If the store intent cannot start, homePage is opened with Custom Tabs extras
            // instead. The SESSION key must be present, even holding a null binder, for the URL to
            // open in a custom tab. An empty homePage still makes this start call throw, and
            // nothing catches it here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            Bundle b = new Bundle();
            b.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", activity.getResources().getColor(R.color.theme_color));// set toolbar color
            intent.putExtras(b);
            activity.startActivity(intent);
        }
    }






}
