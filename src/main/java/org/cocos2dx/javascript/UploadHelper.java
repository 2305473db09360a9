/*
 * Queues image and audio files for upload to OSS buckets and drains the queue on a background
 * pool, one blocking upload at a time. Scene credentials come from JSON stored by setOSSParams.
 * Each upload reads them to build its own client, and the scene id chooses the credentials,
 * bucket, endpoint and object key prefix. uploadImage and uploadAudio queue a task, start a drain
 * if none is running, and return the public URL at once, before the upload ends. Each result is
 * reported to JavaScript on the GL thread. A successful upload deletes the local file, and a
 * failed one is queued again.
 */
package org.cocos2dx.javascript;

import android.text.format.DateFormat;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UploadHelper {
    /**
     * Created lazily by getInstance; the upload callbacks reach the executor through it.
     */
    public static UploadHelper _instance;
    /**
     * Callers offer tasks, the failure callback re-queues them and the drain loop polls them, each
     * from its own thread, hence a concurrent queue.
     */
    public static Queue<FileTask> taskQueue = new ConcurrentLinkedQueue<FileTask>();
    /**
     * True while a drain is submitted or running; startUploadIfIdle flips it with compareAndSet so
     * only one drain is started at a time.
     */
    public static AtomicBoolean isUploading = new AtomicBoolean(false);
    /** The pause before a failed upload is tried again. */
    private static final long RETRY_DELAY_MS = 1000;
    /**
     * Runs processQueue; because of the flag only one drain is submitted at a time, even though
     * the pool has three threads.
     */
    private final ExecutorService executor;

    /**
     * Parsed scene parameters stored by setOSSParams. Before a task of that scene runs they must
     * hold tmpSId, tmpSK, tk, domains, bkt and cdn, or the getters below throw.
     */
    public static JsonObject userAvatarObject;
    public static JsonObject onlineClassObject;
    /**
     * Context for each OSS client and the GL thread for JavaScript callbacks; set by
     * setAppActivity before any upload.
     */
    public static AppActivity sAppActivity;

    static UploadHelper getInstance() {
        if (_instance == null) {
            _instance = new UploadHelper();
        }
        return _instance;
    }

    public UploadHelper() {
        // 创建包含3个线程的线程池
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Runs one upload after another, because upload blocks until its request finishes. A failed
     * upload whose file is still there is put back at the tail of the queue after a pause, so it
     * is retried with no limit until it succeeds. The flag is cleared even when an upload throws
     * (for a scene without parameters), and a task queued while it was being cleared starts a
     * new drain.
     */
    public void processQueue() {
        try {
            while (!taskQueue.isEmpty()) {
                FileTask task = taskQueue.poll();
                if (task != null) {
                    upload(task.sceneId, task.fileName, task.filePath,task.isAudio);
                }
            }
        } finally {
            isUploading.set(false);
            if (!taskQueue.isEmpty()) startUploadIfIdle();
        }
    }

    public static void addTask(String sceneId, String fileName, String filePath, boolean isAudio) {
        taskQueue.offer(new FileTask(sceneId, fileName, filePath, isAudio));
    }

    public void startUploadIfIdle() {
        // Only the caller that flips false to true submits a drain; any other caller relies on the
        // running drain to poll its task.
        if (isUploading.compareAndSet(false, true)) {
            executor.submit(this::processQueue);
        }
    }

    public static void setAppActivity(AppActivity appActivity) {
        sAppActivity = appActivity;
    }

    /**
     * Only the two known scene ids store anything; any other id is ignored. On bad JSON the error
     * is logged and the previous object is kept.
     */
    public static void setOSSParams(String sceneId, String resultInfo) {
        if (sceneId.equals("app-go-user-avatar-upload-u")) {
            try {
                userAvatarObject = JsonParser.parseString(resultInfo).getAsJsonObject();
                Log.d("OSSUpload", "UserAvatar tokken updated");
            } catch (Exception e) {
                Log.e("OSSUpload", e.toString());
            }

        } else if (sceneId.equals("app-go-onlineclass-upload-u")) {
            try {
                onlineClassObject = JsonParser.parseString(resultInfo).getAsJsonObject();
                Log.d("OSSUpload", "onlineClass tokken updated");
            } catch (Exception e) {
                Log.e("OSSUpload", e.toString());
            }
        }
    }

    /**
     * Builds a fresh client for each upload from the stored STS values, using the first domain as
     * endpoint. A scene other than the two leaves domains null, so the log call throws
     * NullPointerException; the exception leaves upload and ends the drain loop, and the polled
     * task is not queued again.
     */
    private static OSSClient getNewOSSClient(String sceneId) {
        String tmpSId = "";
        String tmpSK = "";
        String tk = "";
        JsonArray domains = null;

        Log.d("OSSUpload", sceneId);
        if (sceneId.equals("app-go-user-avatar-upload-u")) {
            tmpSId = userAvatarObject.get("tmpSId").getAsString();
            tmpSK = userAvatarObject.get("tmpSK").getAsString();
            tk = userAvatarObject.get("tk").getAsString();
            domains = userAvatarObject.get("domains").getAsJsonArray();//上传的时候拿第一个

        } else if (sceneId.equals("app-go-onlineclass-upload-u")) {
            tmpSId = onlineClassObject.get("tmpSId").getAsString();
            tmpSK = onlineClassObject.get("tmpSK").getAsString();
            tk = onlineClassObject.get("tk").getAsString();
            domains = onlineClassObject.get("domains").getAsJsonArray();//上传的时候拿第一个
        }

        Log.d("OSSUpload", domains.toString());
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(tmpSId, tmpSK, tk);

        ClientConfiguration conf = new ClientConfiguration();
        // Allows 10 parallel requests and 5 error retries per client.
        conf.setMaxConcurrentRequest(10);
        conf.setMaxErrorRetry(5);
        OSSClient client = new OSSClient(sAppActivity, domains.get(0).getAsString(), credentialProvider, conf);
        return client;
    }

    /**
     * Returns an empty string for an unknown scene.
     */
    public static String getBucketBySceneId(String sceneId) {
        String bkt = "";
        if (sceneId.equals("app-go-user-avatar-upload-u")) {
            bkt = userAvatarObject.get("bkt").getAsString();
        } else if (sceneId.equals("app-go-onlineclass-upload-u")) {
            bkt = onlineClassObject.get("bkt").getAsString();
        }

        return bkt;
    }


    /**
     * Maps the scene to an object key and bucket, starts an asynchronous put and blocks until it
     * finishes. For the online-class scene with isAudio true and fileName "a.mp3", the key is
     * "hetaogo/audio/a.mp3"; images go under capture, and the avatar scene always goes under
     * avatar whatever isAudio says. The return value is always empty.
     */
    private static String upload(String sceneId, String fileName, String path, boolean isAudio) {
        OSSClient ossClient = getNewOSSClient(sceneId);

        String objectKey = "";
        if (sceneId.equals("app-go-onlineclass-upload-u")) {
            if (isAudio) {
                objectKey = "hetaogo/audio/" + fileName;//音频
            } else {
                objectKey = "hetaogo/capture/" + fileName;//图片
            }
        } else if (sceneId.equals("app-go-user-avatar-upload-u")) {
            objectKey = "hetaogo/avatar/" + fileName;//“头像”的key前缀：hetaogo/avatar
        }

        String bkt = getBucketBySceneId(sceneId);

        Log.d("OSSUpload", "objectKey=" + objectKey);
        Log.d("OSSUpload", "path=" + path);
        Log.d("OSSUpload", "path=" + path);
        //构造上传请求
        PutObjectRequest put = new PutObjectRequest(bkt, objectKey, path);

        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("OSSUpload", "UploadSuccess");
                Log.d("OSSUpload", result.getETag());
                Log.d("OSSUpload", "requestId" + result.getRequestId());
                File file = new File(path);
                // The delete result is not checked; the remote copy is what the returned URL
                // points at.
                boolean delete = file.delete();
                // If the drain that called upload still holds the flag, this call does nothing.
                getInstance().startUploadIfIdle();

                sAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a JavaScript call such as
                        // onOSSUploadFileResult("a.jpg","success"); the file name is inserted
                        // between the quotes as is.
                        String cmdStr = "onOSSUploadFileResult(\"" + fileName + "\",\"success\")";
                        Cocos2dxJavascriptJavaBridge.evalString(cmdStr);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // This re-queues the same file after a pause, unless it is gone and so can never be
                // uploaded; processQueue picks it up in its current loop.
                FileTask fileTask = new FileTask(sceneId, fileName, path, isAudio);
                if (new File(path).exists()) {
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    taskQueue.offer(fileTask);
                }
                getInstance().startUploadIfIdle();

                sAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String cmdStr = "onOSSUploadFileResult(\"" + fileName + "\",\"failed\")";
                        Cocos2dxJavascriptJavaBridge.evalString(cmdStr);
                    }
                });
            }
        });

        task.waitUntilFinished();

        return "";
    }

    public static String getURLByfile(String sceneId, String fileName, boolean isAudio) {
        String urlStr = "";
        if (sceneId.equals("app-go-user-avatar-upload-u")) {
            String cdn = "https://" + userAvatarObject.get("cdn").getAsString();
            urlStr = cdn + "/hetaogo/avatar/" + fileName;
            Log.d("OSSUpload", "UserAvatar=" + sceneId + "," + urlStr);
        } else if (sceneId.equals("app-go-onlineclass-upload-u")) {
            String cdn = "https://" + onlineClassObject.get("cdn").getAsString();
            if (isAudio) {
                urlStr = cdn + "/hetaogo/audio/" + fileName;//音频
            } else {
                urlStr = cdn + "/hetaogo/capture/" + fileName;//图片
            }
            Log.d("OSSUpload", "onlineClass=" + sceneId + "," + urlStr);

        } else {
            Log.d("OSSUpload", "url = null");
        }
        return urlStr;
    }

    /**
     * Returns the URL right away, while the file may still be waiting in the queue; for the
     * online-class scene the image goes under capture.
     */
    public static String uploadImage(String sceneId, String fileName, String filePath) {
        addTask(sceneId, fileName, filePath, false);
        UploadHelper.getInstance().startUploadIfIdle();
        return getURLByfile(sceneId, fileName, false);
    }

    /**
     * Audio always uses the online-class scene, so that scene's parameters must be set first.
     */
    public static String uploadAudio(String fileName, String filePath) {
        addTask("app-go-onlineclass-upload-u", fileName, filePath, true);
        UploadHelper.getInstance().startUploadIfIdle();
        return getURLByfile("app-go-onlineclass-upload-u", fileName, true);
    }

    /**
     * Six digits, the four-digit year then the two-digit month, in the device's default time zone.
     */
    private static String getDateString() {
        return DateFormat.format("yyyyMM", new Date()).toString();
    }

    private static String getObjectImageKey(String filePath) {
        File file = new File(filePath);
        String md5 = FileUtil.getMD5String(file);
        String key = String.format("math-learning-record/%s.jpg", getDateString(), md5);
        return key;
    }

    /**
     * Holds the arguments upload needs. processQueue reads the package-private fields directly,
     * and onFailure builds a new task with the same values to re-queue it.
     */
    public static class FileTask {
        String sceneId;
        String fileName;
        String filePath;
        boolean isAudio;
        public FileTask(String sceneId, String fileName, String filePath, boolean isAudio) {
            this.sceneId = sceneId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.isAudio = isAudio;
        }
    }

}
