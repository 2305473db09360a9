/*
 * Checks the two update paths. startDownloadApk removes an older APK, queues a system download
 * into the public Download folder and reports progress to the script as
 * onAndroidDownloadApk(total,sofar). It stops reporting once the download fails, and on completion
 * opens the installer only for a file whose package info matches this app. updateVersion starts
 * the installer for a private file and reports its result as onAndroidForceUpdateState.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class AppUpdateTest extends AppTest {

    @Test
    public void downloadReportsProgressAndCompletionInstalls() throws Exception {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hetago.apk");
        apk.getParentFile().mkdirs();
        // Puts an earlier download at the target path so its removal can be checked.
        Files.write(apk.toPath(), new byte[]{1});
        AppActivity.startDownloadApk("https://go.example/app/hetago-2.0.apk");
        // An old download is removed first.
        assertTrue(!apk.exists());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(1, shadowManager.getRequestCount());
        // The receiver's static field holds the id of the request it tracks, which finds that
        // request in the shadow manager.
        long id = ReflectionHelpers.getStaticField(InstallReceiver.class, "lastDownloadId");
        DownloadManager.Request request = shadowManager.getRequest(id);
        assertEquals("https://go.example/app/hetago-2.0.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/hetago.apk"));

        // Progress is read from the request's state, so each size change is expected to produce
        // one report, total first, then bytes so far.
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(250);
        awaitScript("onAndroidDownloadApk(1000,250)");
        shadowOf(request).setBytesSoFar(1000);
        awaitScript("onAndroidDownloadApk(1000,1000)");

        // What lies in the shared folder goes to the installer only as a package of this app.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // This first completion finds no package info for the file and starts nothing. Once the
        // shadow package manager returns this app's own signed info for that path, the second
        // completion starts ACTION_VIEW with a content URI and a read grant.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        EngineThread.waitMs(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        EngineThread.waitMs(10);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.garvabex.hetaogo.file_provider/external/Download/hetago.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A download that fails stops the progress reports.
        AppActivity.startDownloadApk("https://go.example/app/hetago-2.1.apk");
        DownloadManager.Request failing = shadowManager.getRequest(ReflectionHelpers.getStaticField(InstallReceiver.class, "lastDownloadId"));
        shadowOf(failing).setTotalSize(1000);
        shadowOf(failing).setBytesSoFar(100);
        awaitScript("onAndroidDownloadApk(1000,100)");
        // After the failure the report count is taken once and again 300 ms later; equal counts
        // show that polling has stopped.
        shadowOf(failing).setStatus(DownloadManager.STATUS_FAILED);
        EngineThread.waitMs(300);
        int reports = scripts("onAndroidDownloadApk(").size();
        EngineThread.waitMs(300);
        assertEquals(reports, scripts("onAndroidDownloadApk(").size());
    }

    @Test
    public void updateVersionInstallsAndReportsTheInstallersResult() throws Exception {
        File apk = new File(activity.getFilesDir(), "update/hetago.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        AppActivity.updateVersion(apk.getPath());
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // The installer runs for a result under code 2222, and the cancelled result sent below is
        // expected to reach the script as state 0.
        assertEquals(2222, install.requestCode);
        assertEquals("content://com.garvabex.hetaogo.file_provider/files/update/hetago.apk", install.intent.getDataString());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // Started in a new task, the installer would answer cancelled at once.
        assertEquals(0, install.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        assertEquals("onAndroidForceUpdateState(0)", awaitScript("onAndroidForceUpdateState("));
    }
}
