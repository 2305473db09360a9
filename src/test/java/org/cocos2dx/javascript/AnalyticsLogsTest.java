/*
 * Checks the app's logging and analytics paths end to end on the AppTest host. Granting storage
 * permission starts the SDKs, and tracked events carry parsed properties and the login id. Local
 * log files upload to a server chosen by a system property, and script errors reach analytics, the
 * crash agent and object storage. Each test reads its outcome from captured analytics events,
 * evaluated scripts and files written under Storage.root.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.OrientationEventListener;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsLogsTest extends AppTest {

    /**
     * The upload target is a JVM-wide system property, so it is cleared after each test to keep it
     * out of the next one.
     */
    @After
    public void forgetLogServer() {
        System.clearProperty("logan.server");
    }

    /**
     * The day is formatted with Locale.US in yyyy-MM-dd form, so the file name has the same digits
     * whatever the host locale is.
     */
    private File todaysLog() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return new File(new File(activity.getFilesDir(), "logan"), day + ".log");
    }

    @Test
    public void storageResultStartsTheSdks() throws Exception {
        // The permission request is expected under code 1, and the answer goes through the same
        // dispatch path the system uses; that answer is what starts the SDKs checked next.
        AppActivity.verifyReadStatePermission();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(activity, 1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ReflectionHelpers.getStaticField(AppActivity.class, "strategy"));
        assertNotNull(AppActivity.wx_api);
        OrientationEventListener orientation = ReflectionHelpers.getField(activity, "mOrientationHelper");
        assertNotNull(orientation);
        AppActivity.cocosLogan("after init");
        assertTrue(new String(Files.readAllBytes(todaysLog().toPath()), "UTF-8").contains(" I after init\n"));
    }

    @Test
    public void trackParsesTheDataAndCarriesTheLoginId() throws Exception {
        AppActivity.initSdks();
        AppActivity.sa_Login("u42");
        // Pieces are split at commas and then at '=': btn has no '=' and gets an empty value, and
        // a=b=c gives a the value b, so only the text between the first and second '=' is kept.
        AppActivity.cocosTrack("click", "page=home,btn,a=b=c");
        JSONObject event = lastEventNamed("click");
        assertEquals("click", event.getString("event"));
        assertEquals("u42", event.getString("login_id"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("home", properties.getString("page"));
        assertEquals("", properties.getString("btn"));
        assertEquals("b", properties.getString("a"));
        assertEquals(Build.BRAND, properties.getString("device_brand"));
        assertEquals(Build.MODEL, properties.getString("device_model"));
        assertTrue(new String(Files.readAllBytes(todaysLog().toPath()), "UTF-8")
                .contains("[event]click, [data]page=home,btn,a=b=c"));
    }

    @Test
    public void logsGoToTheLogServerWithTheUser() throws Exception {
        // Points uploads at the local storage server; the user id set next is expected in the
        // uploaded file's name.
        System.setProperty("logan.server", Storage.url() + "/logan");
        AppActivity.initSdks();
        AppActivity.setBuglyUserId("u9");
        assertEquals("u9", CrashReport.getUserId());
        AppActivity.cocosLogan("move 3-3");
        AppActivity.uploadLogan();
        assertEquals("loganUploadResult(true)", awaitScript("loganUploadResult("));
        File[] sent = new File(Storage.root, "logan").listFiles((dir, name) -> name.contains("user=u9"));
        assertTrue(new String(Files.readAllBytes(sent[sent.length - 1].toPath()), "UTF-8").contains("move 3-3"));

        // The next two uploads must fail, one to a path that refuses and one with today's log
        // deleted so there is nothing to send. awaitScript's index picks the second and then the
        // third result script in order.
        System.setProperty("logan.server", Storage.url() + "/refused");
        AppActivity.uploadLogan();
        assertEquals("loganUploadResult(false)", awaitScript("loganUploadResult(", 1));
        todaysLog().delete();
        System.setProperty("logan.server", Storage.url() + "/logan");
        AppActivity.uploadLogan();
        assertEquals("loganUploadResult(false)", awaitScript("loganUploadResult(", 2));
    }

    @Test
    public void errorLogReachesAnalyticsBuglyAndStorage() throws Exception {
        Storage.setParams();
        AppActivity.initSdks();
        // The key e1 becomes the object name under hetaogo_error_log, and the error text becomes
        // its content.
        AppActivity.uploadErrorLog("e1", "TypeError: x is undefined");
        assertEquals("TypeError: x is undefined", lastEventNamed("cocosError").getJSONObject("properties").getString("errLog"));
        assertEquals("e1", BuglyAgent.getLogKey());
        assertEquals("TypeError: x is undefined", BuglyAgent.getLogStr());
        awaitScript("onOSSUploadFileResult(\"hetaogo/hetaogo_error_log/e1.txt\",\"success\")");
        assertEquals("TypeError: x is undefined",
                new String(Files.readAllBytes(Storage.object("hetaogo/capture/hetaogo/hetaogo_error_log/e1.txt").toPath()), "UTF-8"));

    }

    @Test
    public void theCrashCallbackSendsTheLatestScriptError() throws Exception {
        Storage.setParams();
        AppActivity.initSdks();
        // Seeds the agent's last script error directly, then fires the crash callback held by the
        // stored strategy; that callback is expected to send the stored script error, not the Java
        // exception text.
        ReflectionHelpers.setStaticField(BuglyAgent.class, "sLogKey", "e2");
        ReflectionHelpers.setStaticField(BuglyAgent.class, "sLogStr", "RangeError");
        CrashReport.UserStrategy strategy = ReflectionHelpers.getStaticField(AppActivity.class, "strategy");
        strategy.getCrashHandleCallback().onCrashHandleStart(0, "NullPointerException", "boom", "stack");
        assertEquals("RangeError", lastEventNamed("cocosError").getJSONObject("properties").getString("errLog"));
        awaitScript("onOSSUploadFileResult(\"hetaogo/hetaogo_error_log/e2.txt\",\"success\")");
        assertEquals("RangeError",
                new String(Files.readAllBytes(Storage.object("hetaogo/capture/hetaogo/hetaogo_error_log/e2.txt").toPath()), "UTF-8"));
    }
}
