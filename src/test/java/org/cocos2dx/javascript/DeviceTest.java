/*
 * Checks the static device and app entry points of AppActivity against Robolectric's emulated
 * Android, using the activity inherited from the base test. Some calls are made straight from the
 * test thread. Others go through EngineThread.call, which runs them on a separate thread while the
 * main looper keeps idling. UI work such as hiding the splash or showing a dialog is only asserted
 * after EngineThread.waitMs has advanced the main looper's clock. Each check then reads what the
 * shadows recorded: started intents, broadcasts, permission requests or view state.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceTest extends AppTest {

    @Test
    public void answersDeviceAndAppFacts() throws Exception {
        // The same ANDROID_ID value is expected back both as deviceId in the JSON and from getIMEI
        // further down.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = new JSONObject(AppActivity.getDeviceInfo());
        assertEquals("a1b2c3", info.getString("deviceId"));
        assertEquals("android", info.getString("os"));
        assertEquals(Build.BRAND, info.getString("deviceBrand"));
        assertEquals(Build.BRAND + " " + Build.MODEL, info.getString("deviceModel"));
        assertEquals(Build.SUPPORTED_ABIS[0], info.getString("cpuArch"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("osVersion"));
        assertTrue(info.has("totalMemory") && info.has("currentLanguage") && info.has("cpu"));
        assertEquals("a1b2c3", AppActivity.getIMEI());
        assertEquals("1.2.0", AppActivity.getVersionName());
        long launch = Long.parseLong(AppActivity.getLaunchTime());
        assertTrue(launch > 0 && launch <= System.currentTimeMillis());
        // The expected CPU name comes from the machine running the test. It is the text after the
        // first run of whitespace following the colon on the first "Hardware" line, or an empty
        // string when no such line exists.
        String hardware = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.matches("Hardware\\s*:\\s+.*")) {
                    // The limit of 2 keeps any later colons inside the value: "Hardware\t: a:b"
                    // gives "a:b".
                    hardware = line.split(":\\s+", 2)[1];
                    break;
                }
            }
        }
        assertEquals(hardware, AppActivity.getCpuName());
        assertEquals("true", AppActivity.getExternalStoragePermission());
    }

    @Test
    public void hideSplashTipsAndPaste() throws Exception {
        AppActivity.hideSplash();
        // Advancing the main looper by 10 ms lets the posted visibility change run before the
        // decor view is searched.
        EngineThread.waitMs(10);
        assertEquals(View.GONE, findImage((ViewGroup) activity.getWindow().getDecorView()).getVisibility());
        AppActivity.showTips("网络断开");
        EngineThread.waitMs(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络断开", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("room", "8848"));
        // getPasteString is called from the script thread, as the engine would call it. A
        // plain-text clip answers its text.
        assertEquals("8848", EngineThread.call(AppActivity::getPasteString));
        clipboard.setPrimaryClip(ClipData.newHtmlText("room", "8848", "<b>8848</b>"));
        // A clip created as HTML answers an empty string, even though it also carries plain text
        // "8848".
        assertEquals("", EngineThread.call(AppActivity::getPasteString));
    }

    @Test
    public void appStoreScorePicksTheBrandsStoreAndFallsBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is a brand and the package the store intent must target. An unlisted brand
        // ("pixel") is expected to give an empty package.
        String[][] brands = {{"xiaomi", "com.xiaomi.market"}, {"redmi", "com.xiaomi.market"},
                {"huawei", "com.huawei.appmarket"}, {"honor", "com.hihonor.appmarket"}, {"vivo", "com.bbk.appstore"},
                {"oppo", "com.heytap.market"}, {"realme", "com.heytap.market"}, {"pixel", ""}};
        for (String[] brand : brands) {
            // Build.BRAND is overwritten by reflection for each case. The brand also serves as the
            // assertion message, so a failure names the brand that broke.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand[0]);
            AppActivity.callAppStoreScore();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(brand[0], brand[1], store.getPackage());
        }
        // The chosen store is not installed: the generic market takes it.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "huawei");
        // With activity checking on, starting an intent that no registered activity resolves
        // fails. Only a market-scheme VIEW activity is registered here, so the huawei store intent
        // cannot start and the generic market intent without a package must be the one recorded.
        shadowOf(app).checkActivities(true);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "Store"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "Store"),
                filter(Intent.ACTION_VIEW, "market"));
        AppActivity.callAppStoreScore();
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        // The market link names the app's own package id.
        assertEquals("market://details?id=com.garvabex.hetaogo", fallback.getDataString());
        assertEquals(null, fallback.getPackage());
    }

    /**
     * The DEFAULT category is needed because implicit activity intents only resolve against
     * filters that declare it. The scheme then limits the match to that kind of link.
     */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void opensPagesSettingsAndStorage() throws Exception {
        AppActivity.jump2web("https://go.example/rules");
        assertEquals("https://go.example/rules", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // "1" selects sensor portrait and "0" selects sensor landscape, so either way of holding
        // the device still keeps that orientation.
        AppActivity.cocosChangeOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        AppActivity.cocosChangeOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // While nothing handles the all-files-access action, openSetting falls back to the
        // app-details screen. Once an activity for that action is registered, the next call starts
        // it with the manage-external request code instead.
        AppActivity.openSetting();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "Files"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.settings", "Files"),
                new IntentFilter("android.settings.action.MANAGE_ALL_FILES_ACCESS") {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        AppActivity.openSetting();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_ALL_FILES_ACCESS", started.intent.getAction());
        assertEquals(AppActivity.REQUEST_CODE_PERMISSION_MANAGE_EXTERNAL, started.requestCode);

        // Besides answering the public Downloads directory, getSdcardPath is expected to send a
        // media-scan broadcast, which is the first broadcast recorded.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                AppActivity.getSdcardPath());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        // The permission request is expected to use code 1002 and to include READ_PHONE_STATE
        // among the permissions asked for.
        AppActivity.getPermissions();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    /**
     * Searches depth-first in child order and returns the first ImageView found at any depth, or
     * null when the tree holds none.
     */
    private static ImageView findImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) return (ImageView) child;
            if (child instanceof ViewGroup && findImage((ViewGroup) child) != null) return findImage((ViewGroup) child);
        }
        return null;
    }
}
