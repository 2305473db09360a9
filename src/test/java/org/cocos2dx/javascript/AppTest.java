package org.cocos2dx.javascript;

import android.os.Environment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does, on a host with mounted external storage, and reads what the
 * engine's script side receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        mountStorage();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // FileProvider keeps its roots for the process; each test has a data folder of its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume().visible();
        activity = controller.get();
    }

    /**
     * The host as a device: mounted external storage, and Bugly's reports sent to this machine
     * (nothing listens there) instead of its servers.
     */
    /**
     * Uploads that keep failing are retried for ever, each try taking seconds: what a test leaves
     * queued is dropped.
     */
    @After
    public void dropQueuedUploads() throws InterruptedException {
        for (int i = 0; i < 3000 && (UploadHelper.isUploading.get() || !UploadHelper.taskQueue.isEmpty()); i++) {
            UploadHelper.taskQueue.clear();
            Thread.sleep(10);
        }
    }

    static void mountStorage() {
        CrashReport.setServerUrl("http://127.0.0.1:9/bugly");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = ShadowEnvironment.addExternalDir("external");
        // The public folders lie under the external storage, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(external.toPath());
    }

    /** Answers the activity's pending permission request as the system does. */
    static void answerPermissions(android.app.Activity activity, int requestCode, String[] permissions, int[] results) {
        android.content.Intent answer = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(android.content.Intent.class, answer));
    }

    /** The scripts evaluated so far that start with prefix. */
    protected static List<String> scripts(String prefix) {
        List<String> found = new ArrayList<>();
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            if (script.startsWith(prefix)) found.add(script);
        }
        return found;
    }

    /** The last analytics event of that name sent so far. */
    protected static JSONObject lastEventNamed(String name) throws Exception {
        for (int i = SensorsDataAPI.sent.size() - 1; i >= 0; i--) {
            if (SensorsDataAPI.sent.get(i).getString("event").equals(name)) return SensorsDataAPI.sent.get(i);
        }
        throw new AssertionError("no event " + name);
    }

    /** Waits, running the main looper, until a script starting with prefix is evaluated. */
    protected static String awaitScript(String prefix) throws InterruptedException {
        return awaitScript(prefix, 0);
    }

    /** Waits until the script starting with prefix has been evaluated n + 1 times; answers that one. */
    protected static String awaitScript(String prefix, int n) throws InterruptedException {
        for (int waited = 0; waited < 30000; waited += 10) {
            List<String> found = scripts(prefix);
            if (found.size() > n) return found.get(n);
            EngineThread.waitMs(10);
        }
        throw new AssertionError("no script " + prefix + " in " + Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
