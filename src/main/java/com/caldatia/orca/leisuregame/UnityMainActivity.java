/*
 * Hosts the Unity player and exposes public methods for WeChat login and text sharing, Umeng
 * analytics events, toasts, opening a browser, and device, locale, version and channel queries.
 * onCreate creates the WeChat API object and registers a broadcast receiver, which onDestroy
 * unregisters. Login and share store their listener in static fields of WXEntryActivity before
 * sending the request, so a newer call replaces an earlier listener. Analytics events run on one
 * background thread, and onDestroy shuts that thread down.
 */
package com.caldatia.orca.leisuregame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayerActivity;
import com.caldatia.orca.leisuregame.wxapi.WXEntryActivity;
import com.caldatia.orca.leisuregame.wxapi.WXLoginListener;
import com.caldatia.orca.leisuregame.wxapi.WXShareListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnityMainActivity extends UnityPlayerActivity {
    /**
     * Created in regToWX during onCreate; the login and share methods dereference it, so they
     * cannot run before onCreate.
     */
    private IWXAPI api;
    /**
     * Assigned in regToWX and unregistered in onDestroy.
     */
    private BroadcastReceiver mRefreshReceiver;
    /**
     * One worker thread runs the analytics tasks one at a time, in the order they were submitted,
     * away from the caller's thread.
     */
    private ExecutorService mEventExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used only inside sendEventWithParams tasks, which all run on the single executor thread.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("UnityMainActivity onCreate");
        regToWX();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("UnityMainActivity onResume");
        // Paired with MobclickAgent.onPause in onPause so that Umeng can time each visible
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("UnityMainActivity onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // This releases the receiver registered in regToWX. shutdown still lets queued events
        // finish but rejects any new submit.
        unregisterReceiver(mRefreshReceiver);
        mEventExecutor.shutdown();
        super.onDestroy();
    }


    /**
     * runOnUiThread runs the task immediately on the UI thread and posts it from any other thread,
     * so any thread can show a toast.
     */
    public void showLongToast(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityMainActivity.this, toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showShortToast(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityMainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public String getAndroidId() {
        // Prefixes the id with "android_"; for example, an id of abcd becomes android_abcd.
        return "android_" + Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    private void regToWX() {
        Logger.i("WXEntryActivity requestWXLogin");
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);

        // 将应用的appId注册到微信
        api.registerApp(Constants.APP_ID);
        // 注册到微信
        registerReceiver(mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registers the app id again each time WeChat sends its refresh broadcast.
                api.registerApp(Constants.APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }


    public void requestWXLogin(WXLoginListener loginListener) {
        Logger.i("WXEntryActivity requestWXLogin");
        // When WeChat is not installed, the user sees a toast, the listener (if any) receives
        // "no_wechat", and no request is sent.
        if (!api.isWXAppInstalled()) {
            showLongToast("您的设备未安装微信客户端,请安装后重试");
            if (loginListener != null) {
                loginListener.onLoginFailure("no_wechat");
            }
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info access; the state is a fixed string that comes back in the
        // authorization response.
        req.scope = "snsapi_userinfo";
        req.state = "orca_caldatia";
        // Set before sendReq; a later login call overwrites this static listener.
        WXEntryActivity.wxLoginListener = loginListener;
        api.sendReq(req);
    }

    public void requestShare(String content, WXShareListener wxShareListener) {
        // Follows the same no-WeChat path as login, but calls the share listener's error callback.
        if (!api.isWXAppInstalled()) {
            showLongToast("您的设备未安装微信客户端，暂时无法分享，请安装后重试");
            if (wxShareListener != null) {
                wxShareListener.onWechatShareError("no_wechat");
            }
            return;
        }

        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID gives each share request its own transaction id.
        req.transaction = UUID.randomUUID().toString();
        req.message = msg;
        // WXSceneSession sends the text to a chat conversation rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;  //分享到会话界面

        // Stored statically like the login listener; a later share call replaces it.
        WXEntryActivity.wxShareListener = wxShareListener;
        //微信发起分享
        api.sendReq(req);
    }


    /**
     * 路由分发请求自定义事件
     *
     * @param event 事件类型
     */
    public void sendEvent(final String event) {
        // Returns immediately; the event is logged and reported later on the executor thread, in
        // submission order.
        mEventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Logger.i("sendEvent,event:" + event);
                MobclickAgent.onEvent(UnityMainActivity.this, event);
            }
        });
    }


    public void sendEventWithValue(final String event, final String value) {
        mEventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Logger.i("sendEventWithValue,event:" + event + ",value:" + value);
                MobclickAgent.onEvent(UnityMainActivity.this, event, value);
            }
        });
    }

    public void sendEventWithParams(final String event, final String jsonData) {
        mEventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Logger.d("sendEventWithParams,event:" + event + ",jsonData:" + jsonData);
                // Gson fills a raw HashMap and turns JSON numbers into Double, so {"level":3}
                // becomes level=3.0.
                Map map = gson.fromJson(jsonData, HashMap.class);
                MobclickAgent.onEvent(UnityMainActivity.this, event, map);
            }
        });

    }


    public void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // startActivity throws when no app can handle the URI; the exception is only printed,
            // so the game keeps running.
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * finish closes only this activity; the onDestroy cleanup then runs.
     */
    public void exits() {
        finish();
    }

    public String getParamsCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getParamsLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public int getVersionCode() {
        return getAppVersionCode(this);
    }

    public static int getAppVersionCode(Context context) {
        // Returns 1 if the package lookup throws.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }


    public String getParamsChannel() {
        // Reads the value that GameApplication.getChannel saved at startup; returns "" if nothing
        // is saved.
        SharedPreferenceHelper spHelper = new SharedPreferenceHelper(this);
        return spHelper.getChannel();
    }

    /**
     * @param tag     标签
     * @param message 标志信息
     */
    public void logI(String tag, String message) {
        // Unlike Logger, these methods pass the caller's own tag straight to Log.
        Log.i(tag, message);
    }

    public void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public void logW(String tag, String message) {
        Log.w(tag, message);
    }


}
