/*
 * Robolectric tests of UnityMainActivity's WeChat login and share requests, with and without a
 * WeChat package installed. Listeners are UnityHost proxies that write to the shared heard list,
 * so each test asserts the exact order of callbacks. When WeChat is present, answers go back
 * through UnityHost.answer into WXEntryActivity.
 */
package com.caldatia.orca.leisuregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldatia.orca.leisuregame.wxapi.WXLoginListener;
import com.caldatia.orca.leisuregame.wxapi.WXShareListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private final UnityMainActivity activity = Robolectric.setupActivity(UnityMainActivity.class);
    private final List<String> heard = new ArrayList<>();

    @Test
    public void withoutWeChatRequestsToastAndReportNoWechat() {
        // A null listener is allowed: the toast still shows but nothing is recorded, so heard only
        // gets the second call's failure.
        activity.requestWXLogin(null);
        activity.requestWXLogin(UnityHost.listener(WXLoginListener.class, heard));
        assertEquals("您的设备未安装微信客户端,请安装后重试", ShadowToast.getTextOfLatestToast());
        activity.requestShare("hi", null);
        activity.requestShare("hi", UnityHost.listener(WXShareListener.class, heard));
        assertEquals("您的设备未安装微信客户端，暂时无法分享，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onLoginFailure[no_wechat]", "onWechatShareError[no_wechat]"), heard);
    }

    @Test
    public void withoutWeChatRequestsFromTheGameThreadReportNoWechat() throws Exception {
        Thread unity = new Thread(() -> {
            activity.requestWXLogin(UnityHost.listener(WXLoginListener.class, heard));
            activity.requestShare("hi", UnityHost.listener(WXShareListener.class, heard));
        });
        unity.start();
        unity.join();
        // The requests' toasts are posted to the main looper and appear only after idle; there
        // must be two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity.getApplication()).getShownToasts().size());
        assertEquals(Arrays.asList("onLoginFailure[no_wechat]", "onWechatShareError[no_wechat]"), heard);
    }

    @Test
    public void withWeChatRequestsGoToWeChat() {
        UnityHost.installWeChat();
        activity.requestWXLogin(null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityHost.WECHAT, sent.getComponent().getPackageName());
        SendAuth.Req auth = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", auth.scope);
        // Fixed scope and state; UnityHost.answerRequests echoes the state back in its answers.
        assertEquals("orca_caldatia", auth.state);

        activity.requestShare("hello there", null);
        SendMessageToWX.Req share = new SendMessageToWX.Req(shadowOf(activity).getNextStartedActivity().getExtras());
        assertEquals("hello there", ((WXTextObject) share.message.mediaObject).text);
        // WXSceneSession sends the text to a chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        // With null listeners, nothing is heard.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void weChatAnswersReachTheListeners() {
        UnityHost.installWeChat();
        activity.requestWXLogin(UnityHost.listener(WXLoginListener.class, heard));
        activity.requestShare("hi", UnityHost.listener(WXShareListener.class, heard));
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "code1";
        UnityHost.answer(login);
        // The same response object is sent again with its errCode changed, so the second login
        // fails, reported as "-2".
        login.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        UnityHost.answer(login);
        // A new response keeps errCode 0, which is ERR_OK, so this share succeeds.
        UnityHost.answer(new SendMessageToWX.Resp());
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = SendMessageToWX.Resp.ErrCode.ERR_SENT_FAILED;
        // ERR_SENT_FAILED arrives at the listener as "-3".
        UnityHost.answer(failed);
        assertEquals(Arrays.asList("onLoginSuccess[code1]", "onLoginFailure[-2]",
                "onWechatShareSuccess", "onWechatShareError[-3]"), heard);
    }
}
