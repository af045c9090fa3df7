/*
 * Sets up process-wide analytics, attribution and crash reporting when the application starts.
 * onCreate first initialises Umeng with a channel from getChannel. getChannel reads that channel
 * through SharedPreferenceHelper and, when none is stored, picks and saves one of two values so
 * later launches report the same channel. It then starts AppsFlyer with a listener that only logs
 * conversion and attribution results, and finally starts Bugly crash reporting.
 */
package com.caldatia.orca.leisuregame;

import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameApplication extends MultiDexApplication {
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";


    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so getChannel saves the
        // channel here before UnityMainActivity.getParamsChannel can read it.
        UMConfigure.init(this, UMENG_APPKEY, getChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        Logger.i("GameApplication onCreate");
        initAppsFlyer();
        CrashReport.initCrashReport(getApplicationContext());

    }

    /**
     * Returns the stored channel, picking one of the two at random on first launch.
     */
    private String getChannel() {
        SharedPreferenceHelper spHelper = new SharedPreferenceHelper(this);
        String channel = spHelper.getChannel();
        // TextUtils.isEmpty treats a missing key and a stored empty string the same way, because
        // SharedPreferenceHelper.getChannel returns "" for a missing key.
        if (TextUtils.isEmpty(channel)) {
            String[] channels = {"a_follow_days", "b_follow_numbers"};
            // nextBoolean splits installs about evenly: true picks index 0 and false picks index
            // 1.
            int index = new Random().nextBoolean() ? 0 : 1;
            channel = channels[index];
            // Saving the pick keeps the same channel on later launches; without this step each
            // start could report a different channel.
            spHelper.setChannel(channel);
        }
        return channel;
    }


    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";
    private void initAppsFlyer() {
        // Every callback only writes to Logcat under its own tag; no result is stored or
        // forwarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                for (String attrName : conversionDataMap.keySet())
                    Log.i("Unity3dAppsfly", "attribute: " + attrName + " = " + conversionDataMap.get(attrName));

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.i("Unity3dAppsfly", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.i("Unity3dAppsfly", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.i("Unity3dAppsfly", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init registers the key and listener before startTracking begins tracking; the APP_START
        // event is sent afterwards with an empty parameter map.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
        AppsFlyerLib.getInstance().trackEvent(this, "APP_START", new HashMap<String, Object>());
    }


}
