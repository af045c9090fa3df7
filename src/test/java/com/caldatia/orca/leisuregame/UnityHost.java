/*
 * A test run as a driver. It builds UnityMainActivity, calls its public methods by the names in
 * the calls property, and prints each result, each new toast and each listener callback. When the
 * wechat property is set, it acts as an installed WeChat that answers every request the activity
 * started. Answers go through the SDK's message route into WXEntryActivity, so they reach the
 * listeners by the same path. The other tests reuse its static helpers.
 */
package com.caldatia.orca.leisuregame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.caldatia.orca.leisuregame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Plays the Unity engine and the WeChat app, neither of which is on this machine, around the
 * game's Android side under Robolectric: each ';'-separated item of -Dcalls calls the
 * UnityMainActivity method of that name, as the game's scripts do; with -Dwechat=N WeChat is
 * installed and answers each request with errCode N.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnityHost {
    /**
     * Package name that installWeChat registers and that answerRequests uses to filter started
     * intents.
     */
    static final String WECHAT = "com.tencent.mm";

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so log lines appear among the printed calls.
        ShadowLog.stream = System.out;
        String wechat = System.getProperty("wechat");
        if (wechat != null) {
            // Installed before the activity is built, so any WeChat check at startup already finds
            // the package.
            installWeChat();
        }
        ActivityController<UnityMainActivity> controller =
                Robolectric.buildActivity(UnityMainActivity.class).setup();
        UnityMainActivity activity = controller.get();
        Toast shown = null;
        // An absent property gives "", which splits into one empty item that is skipped;
        // "exits;;logI Game hi" runs two calls.
        for (String item : System.getProperty("calls", "").split(";")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + item.trim());
            call(activity, item.trim());
            // Compared by identity, so each toast is printed once, right after the call that
            // showed it.
            if (ShadowToast.getLatestToast() != shown) {
                shown = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (wechat != null) {
                // Answering after each call settles every request that call started before the
                // next item runs.
                answerRequests(activity, Integer.parseInt(wechat));
            }
        }
        // Events still queued are delivered before the activity is paused and destroyed.
        drainEvents(activity);
        controller.pause().destroy();
    }

    private static void call(UnityMainActivity activity, String item) throws Exception {
        String[] nameAndRest = item.split(" ", 2);
        // Takes the first public method of that name, inherited ones included; overloads are not
        // told apart, and getMethods order is unspecified.
        Method method = Arrays.stream(UnityMainActivity.class.getMethods())
                .filter(m -> m.getName().equals(nameAndRest[0])).findFirst().orElse(null);
        if (method == null) {
            System.out.println("no such method: " + nameAndRest[0]);
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        // The split limit is the number of String parameters, at least 1: "logI Game hello world"
        // gives "Game" and "hello world"; with no String parameter the rest stays whole and is not
        // used.
        long strings = Arrays.stream(types).filter(type -> type == String.class).count();
        // The last String parameter takes the rest of the item, spaces and all.
        String[] words = nameAndRest.length > 1
                ? nameAndRest[1].split(" ", (int) Math.max(strings, 1)) : new String[0];
        Object[] args = new Object[types.length];
        // w counts the words used; a String with no word left gets null, and any other parameter
        // type stays null, so invoke throws IllegalArgumentException for a primitive.
        for (int i = 0, w = 0; i < types.length; i++) {
            if (types[i] == String.class) {
                args[i] = w < words.length ? words[w++] : null;
            } else if (types[i] == Context.class) {
                args[i] = activity;
            } else if (types[i].isInterface()) {
                // Each interface parameter gets a fresh printing proxy, with its own list that
                // nothing reads afterward.
                args[i] = listener(types[i], new ArrayList<String>());
            }
        }
        Object result = method.invoke(activity, args);
        // Runs what the call posted to the main looper, such as a toast from another thread,
        // before run looks for a new toast.
        shadowOf(Looper.getMainLooper()).idle();
        if (method.getReturnType() != void.class) {
            // String concatenation prints a null result as "null".
            System.out.println("= " + result);
        }
    }

    /** A listener as Unity's AndroidJavaProxy makes one: prints and records each callback. */
    @SuppressWarnings("unchecked")
    static <T> T listener(Class<T> type, final List<String> heard) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // onLoginFailure with "no_wechat" records "onLoginFailure[no_wechat]"; a
                    // callback with no arguments has null args and records only its name.
                    String call = method.getName() + (args == null ? "" : Arrays.asList(args));
                    System.out.println("callback: " + call);
                    heard.add(call);
                    return null;
                });
    }

    /** Waits until the activity's event thread has sent every event submitted so far. */
    static void drainEvents(UnityMainActivity activity) throws Exception {
        Field field = UnityMainActivity.class.getDeclaredField("mEventExecutor");
        // get() blocks until an empty task, queued behind the earlier ones, has run.
        field.setAccessible(true);
        ((ExecutorService) field.get(activity)).submit(() -> { }).get();
    }

    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        // Only the package name is set, which is enough for the package manager to report WeChat
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat answers each request that the activity sent it with errCode. */
    static void answerRequests(UnityMainActivity activity, int errCode) {
        Intent sent;
        // Drains every started intent, so intents for other packages, such as a browser view, are
        // taken and dropped.
        while ((sent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (sent.getComponent() == null || !WECHAT.equals(sent.getComponent().getPackageName())) {
                continue;
            }
            Bundle extras = sent.getExtras();
            BaseResp resp;
            // A login request gets an auth answer with a random code and the request's own state;
            // any other command is answered as a message send.
            if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = UUID.randomUUID().toString();
                auth.state = new SendAuth.Req(extras).state;
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = errCode;
            // The transaction is copied from the request so that the answer matches it.
            resp.transaction = extras.getString("_wxapi_basereq_transaction");
            answer(resp);
        }
    }

    /** Delivers resp to WXEntryActivity as WeChat does. */
    static void answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Delivery goes to the app's wxapi.WXEntryActivity, named by class.
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The intent that send started is taken back here; with the token extra added, it builds
        // WXEntryActivity, whose onCreate passes it to handleIntent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // setup runs onCreate at once, so the listener has been called before answer returns.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
