/*
 * Robolectric tests of the public methods that the game calls on UnityMainActivity. Umeng's
 * MobclickAgent is shadowed so that every session and event call lands in one shared list. setUp
 * clears that list and then builds a fresh activity, so each list starts with the onResume from
 * setup. Other checks read toasts, started intents and logs through Robolectric's shadows.
 */
package com.caldatia.orca.leisuregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The Umeng package is listed as instrumented because Robolectric can only shadow classes it
 * instruments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng.analytics", shadows = UnityMainActivityTest.Umeng.class)
public class UnityMainActivityTest {
    /** What reaches Umeng's MobclickAgent. */
    @Implements(MobclickAgent.class)
    public static class Umeng {
        /**
         * Synchronized because events reach Umeng on the activity's event thread while the test
         * thread reads the list.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void onResume(Context context) {
            calls.add("onResume");
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("onPause");
        }

        @Implementation
        protected static void onEvent(Context context, String event) {
            calls.add(event);
        }

        @Implementation
        protected static void onEvent(Context context, String event, String value) {
            // Event and value are joined by a space, such as "level 3".
            calls.add(event + " " + value);
        }

        @Implementation
        protected static void onEvent(Context context, String event, Map<String, Object> map) {
            // The map is printed with its toString, so {"n":3} is recorded as "end {n=3.0}".
            calls.add(event + " " + map);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UnityMainActivity> controller;
    private UnityMainActivity activity;

    @Before
    public void setUp() {
        // The list is static and outlives each test, so it is cleared before setup adds this
        // test's onResume.
        Umeng.calls.clear();
        controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void lifecycleRegistersWithWeChatAtLaunchAndAgainAndReportsSessionToUmeng() {
        // setup alone must send one registration broadcast; the refresh broadcast below must send
        // a second.
        assertEquals(1, appRegistrations());
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        // Runs the broadcast receiver on the main looper before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, appRegistrations());
        controller.pause();
        // Only pause runs, so the list holds exactly one resume and one pause.
        assertEquals(Arrays.asList("onResume", "onPause"), Umeng.calls);
    }

    private long appRegistrations() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(sent.getAction())).count();
    }

    @Test
    public void toastsFromAnotherThreadShowTheirText() throws Exception {
        // The calls come from a thread other than main, as Unity's do; idle below runs whatever
        // they posted before the toasts are read.
        Thread unity = new Thread(() -> {
            activity.showLongToast("long");
            activity.showShortToast("short");
        });
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> shown = shadowOf(app).getShownToasts();
        assertEquals(Toast.LENGTH_LONG, shown.get(0).getDuration());
        assertEquals(Toast.LENGTH_SHORT, shown.get(1).getDuration());
        assertTrue(ShadowToast.showedToast("long"));
        assertEquals("short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void androidIdIsPrefixed() {
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "42ab");
        assertEquals("android_42ab", activity.getAndroidId());
    }

    @Test
    public void eventsReachUmengInCallOrder() throws Exception {
        activity.sendEvent("start");
        activity.sendEventWithValue("level", "3");
        activity.sendEventWithParams("end", "{\"n\":3}");
        // The malformed "{" must add no Umeng call and must not block the later "after";
        // drainEvents waits for the event thread before the list is read.
        activity.sendEventWithParams("broken", "{");
        activity.sendEvent("after");
        UnityHost.drainEvents(activity);
        assertEquals(Arrays.asList("onResume", "start", "level 3", "end {n=3.0}", "after"), Umeng.calls);
    }

    @Test
    public void openBrowserViewsTheUrlAndSurvivesNoBrowser() {
        activity.openBrowser("https://example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // as on a device with no browser; the second call must neither throw nor finish the
        // activity.
        shadowOf(app).checkActivities(true);
        activity.openBrowser("https://example.com/b");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitsFinishes() {
        activity.exits();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void factsOfLocaleVersionAndChannel() throws Exception {
        // The locale getters read the default locale, so fr_CA gives "CA" and "fr".
        Locale.setDefault(new Locale("fr", "CA"));
        assertEquals("CA", activity.getParamsCountry());
        assertEquals("fr", activity.getParamsLanguage());

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The installed package starts at version code 1 here; after it is reinstalled with 7, the
        // getter must read the new value.
        assertEquals(1, activity.getVersionCode());
        info.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(7, activity.getVersionCode());
        // Given a context whose package is not installed, the static form is still expected to
        // return 1.
        assertEquals(1, UnityMainActivity.getAppVersionCode(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "not.installed";
            }
        }));

        assertEquals(new SharedPreferenceHelper(app).getChannel(), activity.getParamsChannel());
        assertFalse(activity.getParamsChannel().isEmpty());
        // Clearing the "data" preferences leaves no channel stored, and the getter then returns ""
        // rather than null.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("", activity.getParamsChannel());
    }

    @Test
    public void logsGoUnderTheTagAtTheirLevel() {
        activity.logI("Game", "i");
        activity.logD("Game", "d");
        activity.logE("Game", "e");
        activity.logW("Game", "w");
        // Each entry is the level number followed by the message; Log.INFO is 4, so logI gives
        // "4i".
        assertEquals(Arrays.asList(Log.INFO + "i", Log.DEBUG + "d", Log.ERROR + "e", Log.WARN + "w"),
                ShadowLog.getLogsForTag("Game").stream().map(item -> item.type + item.msg).collect(Collectors.toList()));
    }
}
