package com.drabetia.english;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {
    public static int session_timeout = 4000;
    public static int socket_timeout = 1000;
    public static int default_session_timeout = 4000;
    public static int default_socket_timeout = 1000;
    public static int default_native_timeout = 5000;

    public static int defaultCacheLifeTime = 180;

    public static boolean isFullTracker = true;
    public static String appLink = "";
    public static int defaultNativeAdLimit = 100;
    public static int default_native_line_limit = 4;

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

        if((Build.VERSION.SDK_INT >= minOS) && (minOS > 0)){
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
            }else if((appUpdate > 0) && config.containsKey("appUpdate")){
                String curVer = "";
                try {
                    curVer = curAc.getPackageManager().getPackageInfo(curAc.getPackageName(), 0).versionName;
                }catch (Exception e){
                    appendLog(e);
                }
                if(!curVer.equals(config.get("version"))){
                    if((appUpdate > 0) || isCheckUpdate){
                        boolean isNeedUpdate = false;
                        if(!curVer.equals("")){
                            String[] tmpArr = config.get("version").split("\\.");
                            String[] curArr = curVer.split("\\.");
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
                            msg = curAc.getString(R.string.update_alert).replace("$", config.get("version"));
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(curAc);
                                builder.setTitle(R.string.update_title);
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

    public static void getConfiguration(Handler myHandler, final Activity curActivity){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(curActivity);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        try {
            if(checkConnection(curActivity)){
                String configLink = curActivity.getString(R.string.config_link);
                URL configURL = new URL(configLink);
                if(testSoundLink(curActivity.getString(R.string.config_link)) != 200){
                    if(!curActivity.getString(R.string.config_link).startsWith("https://")){
                        configLink = configLink.replace("http://", "https://");
                        configURL = new URL(configLink);
                    }
                }
                if(testSoundLink(configLink) != 200){
                    if(curActivity.getString(R.string.config_link).contains("primary-config.example/")){
                        configLink = curActivity.getString(R.string.config_link).replace("primary-config.example/", "mirror-config.example/");
                        configURL = new URL(configLink);
                    }else if(curActivity.getString(R.string.config_link).contains("mirror-config.example/")){
                        configLink = curActivity.getString(R.string.config_link).replace("mirror-config.example/", "primary-config.example/");
                        configURL = new URL(configLink);
                    }
                    if(testSoundLink(configLink) != 200){
                        if(!configLink.startsWith("https://")){
                            configLink = configLink.replace("http://", "https://");
                            configURL = new URL(configLink);
                        }
                    }
                }

                HttpURLConnection myConnection;

                if(configLink.startsWith("https://")){
                    myConnection = (HttpsURLConnection) configURL.openConnection();
                }else{
                    myConnection = (HttpURLConnection) configURL.openConnection();
                }
                myConnection.setReadTimeout(session_timeout);
                myConnection.setConnectTimeout(socket_timeout);
                myConnection.setRequestMethod("GET");
                myConnection.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                if(myConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader inputStream = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    ArrayList<String> sBuffer = new ArrayList<String>();
                    String sLine = null;
                    boolean isVerify = false;
                    while((sLine = inputStream.readLine()) != null){
                        if((!sLine.startsWith("#")) && (sLine.trim().length() > 0)){
                            appendLog(sLine);
                            if(sLine.startsWith("verify=")){
                                if(sLine.equals("verify=" + curActivity.getPackageName())) isVerify = true;
                            }else{
                                sBuffer.add(sLine);
                            }
                        }
                    }

                    HashMap<String, String> config = new HashMap<String, String>();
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
                            String key = tmpLine.substring(0, tmpLine.indexOf("="));
                            String value = tmpLine.substring(tmpLine.indexOf("=") + 1);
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
                                if((value.length() > 0) && value.equals("NO")){
                                    editor.putBoolean(key, false);
                                }else{
                                    editor.putBoolean(key, true);
                                }
                                editor.commit();
                            }else{
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString(key, value);
                                editor.commit();
                            }
                        }
                    }
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("config", true);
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
        }
        loadConfig(curActivity);
        getAdsConfiguration(curActivity);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

}
