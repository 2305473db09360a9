/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder under one
 * fixed file name, streams progress into the game's JavaScript, and, on the completion broadcast,
 * checks the file and hands it to the package installer. downloadApk fills the static fields
 * (context, URL, manager, download id, timer) that the polling task and the receiver instance
 * later read, so it has to run before a completion broadcast can be handled. setAppActivity must
 * be called before progress arrives, because every progress report is posted to that activity. A
 * timer polls the download row and stops itself when the download ends, fails or disappears. If
 * the file is missing when completion arrives, the download starts again.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

//下载apk成功后的auto回调
public class InstallReceiver extends BroadcastReceiver {

    public static final Uri CONTENT_URI = Uri.parse("content://download");
    private static Context sContext;
    private static DownloadManager downloadManager;
    //下载ID
    private static long lastDownloadId;
    /**
     * Kept so installApk can restart the download with the same URL when the file is missing; it
     * stays empty until downloadApk runs.
     */
    private static String sApkUrl = "";
    private static Cocos2dxActivity sAppActivity;
    /**
     * Holds only the latest polling timer, so a new download can cancel the previous one.
     */
    private static Timer sTimer;

    public static void setAppActivity(Cocos2dxActivity appActivity) {
        sAppActivity = appActivity;
    }

    public static void downloadApk(Context context, String url) throws PackageManager.NameNotFoundException {
        sContext = context;
        sApkUrl = url;

        // A leftover file is removed first because installApk looks only at this fixed path and
        // would otherwise find an old package.
        String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/hetago.apk";
        //试试使remove文件
        FileUtil.deleteFile(filepath);
        Log.d("DOWNLOAD", filepath + " == " + FileUtil.isFileExists(filepath));

        Uri uri = Uri.parse(url);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //可用的网络类型，wifi/蜂窝网络
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //设置是否允许在漫游网络下载
        request.setAllowedOverRoaming(true);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The type is guessed from the URL's extension; for example, a URL ending in .apk gives
        // application/vnd.android.package-archive, and a URL with no recognised extension gives
        // null.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeType);
        //在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("download...");
        request.setVisibleInDownloadsUi(true);
        // 设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hetago.apk");
        // The returned id is the only link to this download; the query below filters on it.
        lastDownloadId = downloadManager.enqueue(request);

        // A timer left by an earlier call stops here, and each task stops only its own timer.
        if (sTimer != null) sTimer.cancel();
        final Timer timer = new Timer();
        sTimer = timer;
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // try-with-resources closes the cursor on every tick, even when a column lookup
                // throws.
                try (Cursor c = downloadManager.query(query)) {
                    if (c != null && c.moveToFirst()) {
                        long downloaded = c.getLong(c.getColumnIndexOrThrow(
                                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = c.getLong(c.getColumnIndexOrThrow(
                                DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        // Progress is reported on every tick, including before the size is known,
                        // when the total column is -1.
                        callOnGlThread(total, downloaded);
                        // && binds tighter than ||, so this reads (downloaded >= total &&
                        // downloaded > 0) || failed; with total -1 and downloaded 0, the first
                        // part is false and polling continues, while 5000000 of 5000000 stops it.
                        if (downloaded >= total && downloaded > 0 || status == DownloadManager.STATUS_FAILED) {
                            timer.cancel();
                        }
                    } else {
                        // A cancelled download's row is gone.
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs at once, then every 100 ms, on the timer's own background thread.
        sTimer.schedule(task, 0, 100);
    }

    /**
     * The call text is built from the two numbers and evaluated on the GL thread, where the script
     * engine runs; for example, total 2048 and curBytes 1024 give onAndroidDownloadApk(2048,1024).
     */
    private static void callOnGlThread(long total, long curBytes) {
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final String jsCallStr = "onAndroidDownloadApk(" + total + "," + curBytes + ")";
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    /**
     * 安装apk
     */
    private void installApk(Context context) {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // This must be the same path that downloadApk deletes and downloads to.
            String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/hetago.apk";
            boolean isExits = FileUtil.isFileExists(filepath);
            Log.d("DOWNLOAD", filepath + " == " + isExits);
            // With no file, the current poll is stopped and the whole download restarts from the
            // saved context and URL.
            if (!isExits) {
                sTimer.cancel();
                downloadApk(sContext, sApkUrl);
                return;
            }
            // The shared downloads folder is writable by other apps: only a package of this app,
            // signed as this app is, goes to the installer.
            PackageManager pm = context.getPackageManager();
            PackageInfo apk = pm.getPackageArchiveInfo(filepath, PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The file is rejected if it can't be parsed as a package, has another package name,
            // or has signatures that differ; Arrays.equals compares them element by element, in
            // order.
            if (apk == null || !self.packageName.equals(apk.packageName) || !Arrays.equals(self.signatures, apk.signatures)) {
                Log.e("DOWNLOAD", filepath + " is not a package of this app");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,   参数3  共享的文件
                Uri apkUri = FileProvider.getUriForFile(context, "com.garvabex.hetaogo.file_provider", new File(filepath));
                //由于没有在Activity环境下启动Activity,设置下面的标签
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                install.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any exception above is only logged; the broadcast returns normally either way.
            context.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The analytics helper sees every broadcast before any filtering.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        Log.d("DOWNLOAD", intent.getAction());
        // Only the download-complete action leads to an install, which then works from the fixed
        // file path, not from the broadcast's extras.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            installApk(context);
        }
    }
}
