/*
 * Hosts the Cocos2d-x JavaScript game and gives script a set of static entry points for speech
 * recognition, WeChat and QQ sharing, analytics, crash and log upload, store rating, APK install,
 * permissions, an embedded live view and a native Go engine. The static methods reach the running
 * activity through static fields that onCreate fills only when this activity is the root of its
 * task, so they must not be called before that. Answers go back to script as JavaScript call
 * strings evaluated through Cocos2dxJavascriptJavaBridge, mostly posted to the GL thread. Most
 * engine requests travel as numbered Messages to one background HandlerThread, whose handler calls
 * the native methods one at a time in arrival order and reports results the same way; onCreate
 * queues the model load first.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garvabex.hetaogo.R;
import com.garvabex.logan.HtLogan;
import com.garvabex.logan.LoganCallback;
import com.garvabex.media.view.PlayerLifecycleManage;
import com.garvabex.unitylive.HetaoHttpServer;
import com.garvabex.unitylive.UnityCustomView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All static state below is shared by whichever instance ran onCreate as task root; a later
 * instance that is not the root returns early from onCreate and leaves every static reference
 * pointing at the first one.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Compared with SERVER_DEBUG in initSensors. No code in this class assigns it, and as a static
     * int it starts at 0, which is the value of SERVER_DEBUG.
     */
    public static int SERVER_TYPE;
    public static final int SERVER_DEBUG = 0;

    static {
        // Loading the native library in the static initializer makes it available before any
        // native method declared near the end of the class can be called; if the library is
        // absent, class initialization fails. The two analytics switches turn off Android ID and
        // OAID collection until initSensors turns them back on.
        System.loadLibrary("katago");
        SensorsDataUtils.enableAndroidId(false);
        SensorsDataUtils.enableOAID(false);
    }

    /**
     * Request code used by verifyStoragePermissions. onRequestPermissionsResult calls initSdks
     * whenever a result with this code comes back, whatever the user chose.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //声明一个静态实例
    private static AppActivity sAppActivity;
    /**
     * Holds the same object as sAppActivity, set together in onCreate; the static recognizer
     * callbacks and bridge methods use it to post work onto the GL and UI threads.
     */
    private static Cocos2dxActivity sCocos2dxActivity;
    //持有讯飞API实例
    private static SpeechRecognizer mIat;
    //讯飞回调
    private static InitListener mInitListener;
    /**
     * Static listeners are built once in the static initializer below and shared by every
     * recognition session; they depend on sCocos2dxActivity already being set when the recognizer
     * calls them.
     */
    private static RecognizerListener mRecognizerListener;
    //启动页
    private static ImageView sSplashBgImageView = null;
    //讯飞返回类型
    private static String resultType = "json";
    /**
     * Accumulates recognized text across partial results. Only initiflytek resets it to empty;
     * startiflytek does not, so a second session started without initiflytek appends to the
     * previous text.
     */
    public static String iflyResult = "";
    //用户ID
    public static String _userId = "";

    private static String TAG = "AppActivity";

    /**
     * Request code for the microphone request; the same value 101 is sent to script as the result
     * code once the user has refused three times.
     */
    private static int RecordPermissionCode = 101;

    private static int REQUEST_EXTERNAL_STORAGE_FOR_UPDATE = 103;
    private static int SaveImagePermissionCode = 204;

    /**
     * Counts recognizer errors with code 20001 over the life of the process. Nothing in this class
     * resets it, so after the third such error every further one sends result 103 to script
     * instead of showing a dialog.
     */
    private static int RecordTryTimes = 0;

    public String updateFileName;

    public boolean isOpenSettingView = false;
    //强更请求结果
    private static int forceUpdateCode = 2222;

    //管理外部存储权限请求码
    public static int REQUEST_CODE_PERMISSION_MANAGE_EXTERNAL = 2333;


    //katago异步线程
    private static HandlerThread mHandlerThread = null;
    /**
     * Handler bound to mHandlerThread's looper, created in initHandler. The js_ methods that queue
     * engine work send Messages to it and will throw NullPointerException if onCreate has not
     * created it yet.
     */
    private static Handler mThreadHandler = null;

    //Bugly上报策略
    private static CrashReport.UserStrategy strategy = null;
    /**
     * Set in onCreate and read by getDeviceInfo to query total memory.
     */
    private static ActivityManager _activityManager = null;
    /**
     * Epoch milliseconds taken in showSplash; getLaunchTime returns it as a decimal string and
     * throws NullPointerException if showSplash has not run.
     */
    private static Long launchTime = null;

    /**
     * QQ分享
     */
    public static Tencent mTencent = null;

    private PowerManager.WakeLock wakeLock;
    private final int SPLASH_DISPLAY_LENGHT = 2000;
    private StringBuffer buffer = new StringBuffer();
    private UnityPlayer mUnityPlayer = null;
    /**
     * Counts microphone refusals for this instance; from the third refusal on, each further
     * refusal sends result 101 to script.
     */
    private int RequestRecordPermissionTimes = 0;
    private boolean isweakLock = true;
    private String KatoTag = "Katago";

    //HTLive相关
    protected UnityCustomView mUnityView = null;
    /**
     * Created lazily by hetaolive_getHttpServer and put back to null when the server fails to
     * start, so the next call tries again.
     */
    public HetaoHttpServer sHttpServer = null;

    /*
     * 微信sdk
     * 相关参数
     */
    //微信开放平台申请到的 唯一标识
    public static String wx_appid = "WX_APP_ID_PLACEHOLDER";
    //Api类
    public static IWXAPI wx_api;

    //在应用启动时初始化实例
    static {
        //初始化讯飞语音
        mInitListener = new InitListener() {
            // A nonzero init code is only written to the log; nothing is reported to script, so a
            // failed init shows up later when recognition is attempted.
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    Log.d(TAG, "初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                }
            }
        };
        // Each callback forwards one recognizer event to script as nativeIflytekEvent, whose first
        // argument names the event: start, end, volume_changed or result. Calls are wrapped in
        // runOnGLThread so the script runs on the engine's GL thread rather than on the thread the
        // recognizer calls back on.
        mRecognizerListener = new RecognizerListener() {

            /**
             * 开始录音回调
             */
            @Override
            public void onBeginOfSpeech() {
                Log.d(TAG, "开始说话");
                sCocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\""+"start"+"\")");
                    }
                });
            }

            /**
             * 错误回调
             */
            @Override
            public void onError(SpeechError error) {
                // Only error code 20001 is acted on below; any other error is just logged and
                // script gets no event for it.
                Log.d(TAG, "onError " + error.getPlainDescription(true));

                if (error.getErrorCode() == 20001) {
                    // First and second occurrences show a dialog; the third and every later one
                    // send result 103, since the counter is never reset.
                    RecordTryTimes ++;
                    if (RecordTryTimes >= 3) {
                        sCocos2dxActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\""+"result"+"\","+103+")");
                            }
                        });
                    } else {
                        showTips("未检测到网络连接！");
                    }
                }
            }

            /**
             * 结束录音
             */
            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "结束说话");
                sCocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\""+"end"+"\")");
                    }
                });
            }

            /**
             * 当前语音结果
             */
            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                // Partial and final results arrive here; text is appended for each, while the file
                // upload and the result event happen only on the last one.
                Log.d(TAG, results.getResultString());
                // json格式
                if (resultType.equals("json")) {
                    try {
                        // Each ws entry is one word slot and cw holds its candidates; only the
                        // first candidate (x == 0) is appended. For ws =
                        // [{cw:[{w:"你"},{w:"尼"}]},{cw:[{w:"好"}]}] the text grows by 你好.
                        JSONObject resultJson = new JSONObject(results.getResultString());
                        JSONArray ws = resultJson.getJSONArray("ws");
                        for (int i = 0; i < ws.length(); i++) {
                            JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                            for (int x = 0; x < cw.length(); x++) {
                                JSONObject object = cw.getJSONObject(x);
                                Log.d(TAG, object.getString("w"));
                                if (x == 0) {
                                    iflyResult += object.getString("w");
                                }
                            }
                        }
                        Log.d(TAG, iflyResult);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                    if(isLast) {
                        Log.d(TAG, "onResult 结束" + iflyResult );
                        // Same path that startiflytek set as ASR_AUDIO_PATH, so it names the audio
                        // written for the current _userId.
                        final String filePath = AppActivity._context.getFilesDir().getPath() +"/"+ _userId + "_ise.wav";
                        if (FileUtil.isFileExists(filePath)) {
                            // UploadHelper.uploadAudio is called on this callback's thread and its
                            // return value is passed on; String.valueOf turns a null return into
                            // the text "null" before quoting.
                            final String uploadResult = UploadHelper.uploadAudio(_userId + "_ise.wav", filePath);
                            Log.d(TAG, "上传成功" + uploadResult);
                            sCocos2dxActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 200 carries the recognized text and the upload result;
                                    // JSONObject.quote turns each into a JavaScript string
                                    // literal, so quotes or line breaks inside them cannot break
                                    // the script.
                                    Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\"result\",200,"+JSONObject.quote(iflyResult)+","+JSONObject.quote(String.valueOf(uploadResult))+")");

                                }
                            });
                        } else {
                            Log.d(TAG, "文件不存在");
                            sCocos2dxActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 102 is used when the audio file does not exist; only
                                    // the text is sent, without an upload result.
                                    Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\"result\",102,"+JSONObject.quote(iflyResult)+")");
                                }
                            });
                        }
                    }
                }
            }

            /**
             * 显示当前音量
             */
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                Log.d(TAG, "当前正在说话，音量大小 = " + volume + " 返回音频数据 = " + data.length);
                sCocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The volume is an int, so it can be put inside the quotes without
                        // escaping; 777 is a fixed second argument for this event.
                        Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\"volume_changed\",777,\""+volume+"\")");
                    }
                });
            }

            // Other recognizer events are ignored.
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 非任务栈根Activity时不做初始化
        if (!isTaskRoot()) {
            return;
        }
        // Repeats the opt-out of the static initializer; it stays in force until initSdks runs
        // initSensors, which turns both back on.
        SensorsDataUtils.enableAndroidId(false);
        SensorsDataUtils.enableOAID(false);
        // The static references must be set before anything below, because showSplash, the engine
        // messages and every later script call read them.
        sAppActivity = this;
        sCocos2dxActivity = this;
        _context = this;
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The thread is created here and started inside initHandler; the model-load message (what
        // = 5) is therefore the first on its queue, and engine requests from script are handled
        // only after startKatago has returned.
        mHandlerThread = new HandlerThread("check-message-coming");
        initHandler();
        //加载katago模型
        Message msg = new Message();
        msg.what = 5;
        mThreadHandler.sendMessage(msg);
        HeaderSetting.setActivity(this, this, this);
        // Adds the splash image on top of the GL view; it stays until script calls hideSplash.
        showSplash();
        // Creates the QQ SDK instance that qqshare uses.
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", _context.getApplicationContext());
        // UploadHelper and InstallReceiver receive the activity here, before script can trigger
        // any upload or APK download through them.
        UploadHelper.setAppActivity(sAppActivity);
        InstallReceiver.setAppActivity(sAppActivity);
        PlayerLifecycleManage.getInstance().registerActivityLifecycleCallbacks(getApplication());
        RongCloudIMHelper.getInstance().init(this);
    }


    /*
     * 静态方法
     * 供js调用的部分
     */
    public static String getLaunchTime() {
        // Value comes from showSplash; see launchTime.
        return launchTime.toString();
    }

    //开始下载
    public static void startDownloadApk(String url){
        // Any exception from starting the download is printed and swallowed, so script gets no
        // failure signal.
        try{
            Log.d(TAG,"开始下载 ");
            InstallReceiver.downloadApk(_context,url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * 初始化各SDK
     */
    public static void initSdks() {
        // Runs from onRequestPermissionsResult when the storage request comes back, so it runs
        // again each time that request is made; each run builds a new crash strategy and repeats
        // the crash reporter, analytics, WeChat, orientation and log setup.
        Log.d(TAG, "initSdks");
        // Bugly上报
        strategy = new CrashReport.UserStrategy(_context);
        //Bugly存在crash问题的回调
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            // On a crash this writes the message and the latest log held by BuglyAgent to the
            // local log, uploads that log as a file under its key and sends it to analytics,
            // before returning the reporter's default extra data. The method is synchronized, so
            // crashes on two threads run these uploads one after another.
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                HtLogan.INSTANCE.e("发生崩溃事件,主动上报一次Logon,错误信息:"+errorMessage);
                String logkey = BuglyAgent.getLogKey();
                String logcontent = BuglyAgent.getLogStr();
                HtLogan.INSTANCE.e(logcontent);
                uploadErrorLogToOSS(logkey, logcontent);
                uploadErrorLogToSensors(logcontent);
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }
        });
        // The strategy must be fully configured before initCrashReport receives it. setBuglyUserId
        // only changes it once this has run, because until then strategy is null.
        CrashReport.initCrashReport(_context, "BUGLY_APP_ID_PLACEHOLDER", false, strategy);
        //神策初始化
        sAppActivity.initSensors();
        //初始化微信
        weixin_Init();
        //初始化屏幕旋转
        sAppActivity.createOrientationhelper();
        //初始化其他应用分享
        Tencent.setIsPermissionGranted(true);
        //Logan初始化
        LoganHelper.getInstance().initLogan(_context, false);
    }


    /**
     * 请求权限弹窗
     */
    public static void getPermissions() {
        // Asks for phone, network and storage permissions under code 1002; see
        // verifyAllPermissions.
        sAppActivity.verifyAllPermissions();
    }

    public static void initiflytek() {
        // Must run before startiflytek and endiflytek, which use mIat without a null check; it
        // also clears text kept from the previous session.
        iflyResult = "";
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        SpeechUtility.createUtility(_context, "appid=" + "IFLYTEK_APP_ID_PLACEHOLDER");
        mIat = SpeechRecognizer.createRecognizer(_context, mInitListener);
    }

    /**
     * 设置Bugly用户ID及日志用户信息
     **/
    public static void setBuglyUserId(String userId) {
        // Before initSdks has run, the crash reporter part is skipped, but the log user info is
        // still set, with the channel "110".
        if(strategy != null) {
            Log.e(TAG, "setBuglyUserdId： " + userId);
            strategy.setDeviceID(userId);
            CrashReport.setUserId(userId);
        }
        setUserInfo(userId, "110");
    }

    /**
     * 暴露给js的开启讯飞语音的接口
     **/
    public static void startiflytek(String userId) {
        // _userId is stored first because the audio path set below and the upload name used in
        // onResult are both built from it.
        _userId = userId;
        // Without the microphone permission this call only requests it and returns. A grant only
        // logs in onRequestPermissionsResult and does not start recognition, so script has to call
        // startiflytek again.
        if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permission", "startiflytek");
            ActivityCompat.requestPermissions(_context, new String[]{Manifest.permission.RECORD_AUDIO}, RecordPermissionCode);
            // 没有权限
        } else {
            // 有权限
            // 运行方法
            sCocos2dxActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both voice-activity timeouts are 5000 ms and audio is saved as wav to
                    // <filesDir>/<userId>_ise.wav, the file onResult later looks for; the path is
                    // given both as ASR_AUDIO_PATH and inside PARAMS.
                    mIat.setParameter(SpeechConstant.DOMAIN, "iat");
                    mIat.setParameter(SpeechConstant.RESULT_TYPE, resultType);
                    mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
                    mIat.setParameter(SpeechConstant.VAD_BOS, "5000");
                    mIat.setParameter(SpeechConstant.VAD_EOS, "5000");
                    mIat.setParameter(SpeechConstant.ASR_PTT, "0");
                    mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
                    mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, AppActivity._context.getFilesDir().getPath()+ "/" + AppActivity._userId + "_ise.wav");
                    //参数设置，详见《科大讯飞MSC API手册(Android)》SpeechConstant类
                    mIat.setParameter(SpeechConstant.PARAMS, "asr_audio_path=" + AppActivity._context.getFilesDir().getPath() + "/" + AppActivity._userId + "_ise.wav");
                    //开始识别
                    mIat.startListening(mRecognizerListener);
                }
            });
        }
    }

    /**
     * 暴露给js的结束讯飞语音的接口
     **/
    public static void endiflytek() {
        // Stopping is posted to the GL thread, while startiflytek starts on the UI thread; the
        // final text still arrives through mRecognizerListener.onResult with isLast set.
        sCocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, AppActivity._context.getFilesDir().getPath()+"/ise.wav");
                mIat.stopListening();
            }
        });
    }

    /**
     * 系统弹窗
     */
    public static void showTips(final String msg) {
        // Posting to the UI thread lets this be called from recognizer callbacks, the engine
        // thread or script; each call builds and shows a new dialog titled 提示.
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(_context).setTitle("提示").setMessage(msg).create().show();
            }
        });
    }

    private static void showSplash() {
        // FILL_PARENT in both directions makes the image cover the whole content area, and
        // CENTER_CROP scales it to fill without distortion, cropping what overflows.
        launchTime = new Date().getTime();
        sSplashBgImageView = new ImageView(sCocos2dxActivity);
        sSplashBgImageView.setImageResource(R.drawable.splash);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // addContentView places the image over the views already added, so the GL view stays
        // underneath.
        sCocos2dxActivity.addContentView(sSplashBgImageView, params);
    }

    /**
     * 暴露给js的隐藏启动图
     **/
    public static void hideSplash() {
        // The image is set to GONE, not removed; before showSplash the field is null and the call
        // does nothing, and repeated calls are idempotent.
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sSplashBgImageView != null) {
                    sSplashBgImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    //定义一个获取实例的静态方法：
    public static AppActivity getAppActivity() {
        return sAppActivity;
    }

    /**
     * wx_api is created only here, during initSdks; the WeChat methods below use it without a null
     * check, so they depend on initSdks having run.
     */
    public static void weixin_Init() {
        //创建微信第三方API实例
        wx_api = WXAPIFactory.createWXAPI(_context, wx_appid, true);
        //注册到微信
        wx_api.registerApp(wx_appid);
    }

    //微信登录操作
    public static void wxLogin() {
        Log.e("tt", "AppActivity weixin_login");
        //登录微信
        //创建微信请求类
        SendAuth.Req request = new SendAuth.Req();
        // The request only sends the auth request to WeChat; nothing is returned to script from
        // this method.
        request.scope = "snsapi_userinfo";
        request.state = "wechat_sdk_demo";
        System.out.println("req is " + request);
        wx_api.sendReq(request);
    }

    //微信登录结果回传给JS
    public static void callJsFunction(String result) {
        System.out.println("Enter the callJsFunction" + result);
        // JSONObject.quote turns the result into a JavaScript string literal, and String.valueOf
        // turns a null result into "null" first.
        final String exes = "cc.TSSDKTool.wxLoginResult(" + JSONObject.quote(String.valueOf(result)) + ")";
        // A new Timer waits 500 ms on its own thread and then queues the script call on the GL
        // view's thread through queueEvent; each call creates another Timer.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("chenggong  ==  " + exes);
                        Cocos2dxJavascriptJavaBridge.evalString(exes);
                    }
                });
            }
        };
        new Timer().schedule(task, 500);
    }

    //从微信返回后重新打开应用
    public static void callJsbackFromWX() {
        // Starts this activity class by explicit component with NEW_TASK; a new instance that is
        // not the task root would return early from onCreate.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(_context.getPackageName(), AppActivity.class.getName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    //微信分享网页 flag:0为会话，其他为朋友圈
    public static void wxshare(int flag, String shareUrl, String title, String description) {
        // Stops with a dialog when WeChat is not installed, so no request is sent.
        if (!wx_api.isWXAppInstalled()) {
            showTips("您还没有安装微信！");
            return;
        }
        //初始化一个WXWebpageObject对象，填写分享的网页链接
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // A null or empty title or description falls back to fixed texts.
        title = (title == null || "".equals(title)) ? "快来和我对弈吧" : title;
        msg.title = title;
        description = (description == null || "".equals(description)) ? "打开链接，点击页面中的'复制房间号'，前往'示例应用'App并在主页点击pvp按钮，粘贴房间号，加入房间，和好友一起对弈！" : description;
        msg.description = description;
        // The app icon is decoded on each share and used as the thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon);
        msg.setThumbImage(thumb);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口发送数据到微信
        wx_api.sendReq(req);
    }

    /**
     * Copies an image from app-private storage to a shared directory and returns the new absolute
     * path, which qqshare hands to the QQ SDK. Returns null for an empty path, a missing or
     * zero-length source, a directory that cannot be made, an empty copy or any exception.
     */
    public static String copyPrivateImageToCache(Context context, String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) return null;

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // 1. 验证源文件
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                Log.e(TAG, "源文件不存在: " + sourcePath);
                return null;
            }

            long fileSize = sourceFile.length();
            if (fileSize == 0) {
                Log.e(TAG, "源文件大小为0: " + sourcePath);
                return null;
            }
            Log.d(TAG, "源文件大小: " + fileSize + " bytes");

            // 2. 使用公共媒体目录
            File mediaDir;
            // With external storage mounted the copy goes to Pictures/app_share; otherwise to
            // qq_share under the app's external cache directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mediaDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "app_share"
                );
            } else {
                mediaDir = new File(context.getExternalCacheDir(), "qq_share");
            }

            // 3. 创建目录
            if (!mediaDir.exists()) {
                if (!mediaDir.mkdirs()) {
                    Log.e(TAG, "创建目录失败: " + mediaDir.getAbsolutePath());
                    return null;
                }
            }

            // 4. 生成目标文件
            String fileName = "share_" + System.currentTimeMillis() + ".jpg";
            File destFile = new File(mediaDir, fileName);

            // 5. 使用流复制
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // FileInputStream.read returns 0 only for a zero-length buffer, so with a 1024-byte
            // buffer this loop ends only at end of file.
            while ((bytesRead = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();

            // 6. 验证复制结果
            if (!destFile.exists() || destFile.length() == 0) {
                Log.e(TAG, "复制后文件异常: " + destFile.getAbsolutePath());
                return null;
            }

            Log.d(TAG, "图片复制成功: " + destFile.getAbsolutePath() +
                    ", 大小: " + destFile.length() + " bytes");

            // 7. 通知媒体扫描
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context,
                        new String[]{destFile.getAbsolutePath()},
                        null, null);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            return destFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "复制图片失败", e);
            return null;
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            out.transferFrom(in, 0, in.size());
        }
    }

    /**
     * 检查是否安装QQ客户端
     */
    public boolean isQQInstalled() {
        // Reports false only when the package manager throws NameNotFoundException for the QQ
        // package; any other outcome counts as installed.
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 将drawable资源保存到公共目录
     */
    public static String saveDrawableToPublicDirectory(Context context, int drawableResId) {
        // Decodes a drawable resource and writes it as PNG to Pictures/示例应用, returning the
        // absolute path or null when decoding, directory creation or writing fails. The bitmap is
        // recycled in finally in every case.
        Bitmap bitmap = null;
        FileOutputStream out = null;

        try {
            // 1. 解码drawable资源
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);
            if (bitmap == null) {
                Log.e("QQShare", "无法解码drawable资源");
                return null;
            }

            // 2. 确定公共目录
            File publicDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            File saveDir = new File(publicDir, "示例应用");  // 自定义目录

            // 3. 创建目录
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                Log.e("QQShare", "创建公共目录失败");
                return null;
            }

            // 4. 生成文件名
            String fileName = "share_" + System.currentTimeMillis() + ".png";
            File destFile = new File(saveDir, fileName);

            // 5. 保存图片
            out = new FileOutputStream(destFile);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  // 使用PNG保留透明
            out.flush();

            Log.d("QQShare", "图片保存到公共目录: " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e("QQShare", "保存到公共目录失败", e);
            return null;
        } finally {
            try {
                if (out != null) out.close();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                Log.e("QQShare", "关闭资源失败", e);
            }
        }
    }

    /**
     * QQ分享
     */
    public static void qqshare(int flag, String path) {
        // Two install checks run: the package-manager check stops the share with a dialog, while
        // the QQ SDK's own check only writes a log line.
        if (!sAppActivity.isQQInstalled()) {
            showTips("请先安装QQ客户端！");
            return;
        }


        if (!mTencent.isQQInstalled(sAppActivity)) {
            Log.d("QQShare", "未安装QQ");
        }

        // flag 0 shares the image at path after copying it out of private storage, with
        // QZONE_ITEM_HIDE; any other flag shares the app icon saved to public Pictures, with a
        // target URL and QZONE_AUTO_OPEN.
        if(flag == 0) {
            String newPath = copyPrivateImageToCache(sAppActivity, path);
            if (newPath == null) {
                showTips("图片处理失败");
                return;
            }
            // These two checks only log; the share goes ahead either way.
            if (!FileUtil.isFileExists(path)) {
                Log.d("QQShare", "文件不存在1");
            }
            if (!FileUtil.isFileExists(newPath)) {
                Log.d("QQShare", "文件不存在2");
            }
            Log.d("QQShare", newPath);
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, newPath);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "示例应用");
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来和我一起下围棋吧");
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            // BaseUiListener only logs the outcome, so script learns nothing about success or
            // cancel.
            mTencent.shareToQQ(sAppActivity, params, new BaseUiListener());
        } else {
            String savedPath = saveDrawableToPublicDirectory(sAppActivity, R.drawable.icon);
            Log.d("QQShare", String.valueOf(savedPath));
            if (savedPath == null) {
                showTips("图片处理失败");
                return;
            }
            // 验证文件存在
            File sourceFile = new File(savedPath);
            // saveDrawableToPublicDirectory already returned a path only after writing, so this
            // check guards against the file vanishing in between.
            if (!sourceFile.exists()) {
                showTips("图片文件不存在");
                return;
            }

            // 创建分享参数
            final Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, savedPath);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "示例应用");
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "专业的围棋学习平台,快来和我一起提升棋力吧");
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://go.example/download");
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            mTencent.shareToQQ(sAppActivity, params, new BaseUiListener());
        }
    }




    /**
     * 将Bitmap压缩为JPEG字节数组
     */
    private byte[] Bitmap2Bytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * 将图片裁剪为正方形并压缩为JPEG字节数组，用作缩略图
     * <p>
     * ByteArrayOutputStream的close为空实现所以直接忽略异常
     */
    public static byte[] bmpTpByteArray(Bitmap bmp) {
        // Crops to a square of the shorter side taken from the top-left corner, so a 1080x1920
        // bitmap yields its top 1080x1080, drawn at most 150 px a side so that the JPEG stays
        // within WeChat's 32 KB thumbnail limit. RGB_565 drops alpha. The input bitmap is
        // recycled, so the caller must not draw it afterwards.
        int originWidth;
        int originHeight;
        if (bmp.getHeight() > bmp.getWidth()) {
            originWidth = bmp.getWidth();
            originHeight = bmp.getWidth();
        } else {
            originWidth = bmp.getHeight();
            originHeight = bmp.getHeight();
        }
        Rect rect = new Rect(0, 0, originWidth, originHeight);
        // For a 100x300 bitmap the crop is 100x100 and, being under 150, is drawn at full size;
        // for 1080x1920 the 1080x1080 crop is scaled down to 150x150.
        int thumbSize = Math.min(originWidth, 150);
        Bitmap destBmp = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(destBmp);
        canvas.drawBitmap(bmp, rect, new Rect(0, 0, thumbSize, thumbSize), null);
        bmp.recycle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        destBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        destBmp.recycle();
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            // ignore
        }
        return bytes;
    }

    /**
     * 微信分享图片
     */
    public static void wxshareImage(int flag, String path) {
        if (!wx_api.isWXAppInstalled()) {
            showTips("您还没有安装微信！");
            return;
        }
        Log.d("AppActivity JS", path);
        // The decoded bitmap feeds both the full image and the thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // imgObj is built from bmp before bmpTpByteArray recycles bmp; swapping these two steps
        // would hand a recycled bitmap to WXImageObject.
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = bmpTpByteArray(bmp);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // flag 0 sends to a chat session; any other value, negatives included, posts to the
        // timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口发送数据到微信
        wx_api.sendReq(req);
    }

    /**
     * 获取粘贴板数据
     **/
    public static String getPasteString() {
        //解决报错：Can't create handler inside thread that has not called Looper.prepare()
        if (Looper.myLooper() == null) {
            // Looper.prepare throws if the thread already has a looper, so the check is needed for
            // repeated calls from the same thread; the prepared looper is never looped.
            Looper.prepare();
        }
        // Only plain-text clips are read and only their first item; an empty clipboard, another
        // MIME type or an item without text all return an empty string.
        ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData data = clipboard.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            if (item.getText() == null) return "";
            String content = item.getText().toString();
            System.out.println("粘贴板内容" + content);
            return content;
        }
        return "";
    }

    //神策数据采集
    public static String SA_SERVER_URL_PRODUCE = "http://sensors.example/sa?project=mathpro";
    public static String SA_SERVER_URL_TEST = "http://sensors.example/sa?project=default";
    public static String MATH_PAGE_NAME = "pageName";
    public static String MATH_ELEMENTNAME = "elementName";

    /**
     * Runs from initSdks and turns Android ID and OAID collection back on, so from here the
     * analytics SDK may read them.
     */
    private void initSensors() {
        // 初始化神策配置
        SensorsDataUtils.enableAndroidId(true);
        SensorsDataUtils.enableOAID(true);
        String sa_server_url = (SERVER_TYPE == SERVER_DEBUG) ? SA_SERVER_URL_PRODUCE : SA_SERVER_URL_PRODUCE;
        SAConfigOptions mConfigOptions = new SAConfigOptions(sa_server_url);
        mConfigOptions.setAutoTrackEventType(15).enableLog(SERVER_TYPE == SERVER_DEBUG).enableTrackAppCrash();
        //关闭DEBUG模式。默认关闭
        mConfigOptions.enableLog(false);
        //初始化神策
        SensorsDataAPI.startWithConfigOptions(this, mConfigOptions);

        //安装数据采集
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //若没有相应权限直接返回
            } else {
                trackAppInstall();
            }
        } else {
            trackAppInstall();
        }
    }

    /**
     * Below M nothing is requested, so the permission callback that calls initSdks never fires
     * through this path on those versions.
     */
    public static void verifyReadStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sAppActivity.verifyStoragePermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every result is logged, then handled by request code, and finally passed on to
        // NativeUtils.
        Log.d(TAG, requestCode + " !!!!!!!");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 triggers initSdks whatever was granted, including a denial or a cancelled request
        // with empty arrays.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            initSdks();
        } else if (requestCode == RecordPermissionCode) {
            // A request that comes back with empty grantResults is treated as a refusal and
            // counted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "同意了录音权限");
            } else {
                RequestRecordPermissionTimes ++;
                Log.d(TAG, "拒绝了录音权限" + RequestRecordPermissionTimes + "次");
                if (RequestRecordPermissionTimes >= 3) {
                    sCocos2dxActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("nativeIflytekEvent(\"result\","+RecordPermissionCode+")");
                        }
                    });
                }
            }
        }
        // NativeUtils sees every result, including codes this method does not handle, such as
        // 1002, 2 and 3.
        NativeUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //跳转到应用市场评分
    public static void callAppStoreScore() {
        try {
            String tempPkgName = "";
            Intent tempLocalIntent = null;
            String tempMarketUri = "";
            //#region 小米的处理
            String brand = Build.BRAND.toLowerCase(Locale.ROOT);
            Log.d(TAG, "JS " + brand);
            // The brand blocks are separate ifs, but each brand string matches at most one of
            // them, so at most one block sets the intent.
            if (brand.equals("xiaomi") || brand.equals("redmi")) {
                tempMarketUri = "mimarket://comments?id=";
                tempLocalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempMarketUri + sAppActivity.getPackageName()));
                tempLocalIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                tempPkgName = "com.xiaomi.market";

            }
            //#endregion
            //#region 华为的处理
            if (brand.equals("huawei")) {
                tempMarketUri = "appmarket://details?id=";
                tempPkgName = "com.huawei.appmarket";
                // This block uses a custom action with the package name as an extra instead of a
                // URI; tempMarketUri is still set so the default step below leaves it alone.
                tempLocalIntent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                tempLocalIntent.putExtra("APP_PACKAGENAME", sAppActivity.getPackageName());
            }
            //#endregion
            //#region 荣耀的处理
            if (brand.equals("honor")) {
                tempMarketUri = "appmarket://details?id=";
                tempPkgName = "com.hihonor.appmarket";
                tempLocalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempMarketUri + sAppActivity.getPackageName()));
            }
            //#endregion
            //#region VIVO的处理
            if (brand.equals("vivo")) {
                tempMarketUri = "vivoMarket://details?id=";
                tempPkgName = "com.bbk.appstore";
                tempLocalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempMarketUri + sAppActivity.getPackageName()));
            }
            //#endregion
            //#region oppo的处理
            if (brand.equals("oppo") || brand.equals("oneplus") || brand.equals("realme")) {
                tempMarketUri = "oppomarket://details?packagename=";
                // This brand family chooses the store package by SDK level: one package from Q on,
                // another before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tempPkgName = "com.heytap.market";
                } else {
                    tempPkgName = "com.oppo.market";
                }
                tempLocalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempMarketUri + sAppActivity.getPackageName()));
            }
            //#endregion
            //#region 其他默认处理
            if (TextUtils.isEmpty(tempMarketUri)) {
                tempMarketUri = "market://details?id=";
            }
            if (tempLocalIntent == null) {
                tempLocalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempMarketUri + sAppActivity.getPackageName()));
            }
            //#endregion
            tempLocalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tempLocalIntent.setPackage(tempPkgName);
            //启动 跳转到自己的应用市场
            try {
                Log.d(TAG, "JS " + "启动自己的应用市场");
                _context.startActivity(tempLocalIntent);
            } catch (Exception e) {
                try {
                    Log.d(TAG, "JS " + "启动通用的应用市场");
                    Uri uri = Uri.parse("market://details?id=" + sAppActivity.getPackageName());
                    //市场的页面
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    tempLocalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sAppActivity.startActivity(intent);
                } catch (Exception e2) {
                    // Both failure paths show the same dialog; the log tags call1 and call2 tell
                    // them apart.
                    Log.d(TAG, "JS " + "call1");
                    showTips("尚未安装应用市场，无法评分");
                }
            }
        } catch (Exception exception) {
            Log.d(TAG, "JS " + "call2");
            showTips("尚未安装应用市场，无法评分");
        }
    }

    private void trackAppInstall() {
        try {
            JSONObject properties = new JSONObject();
            // The install event is sent with no extra properties; any exception is printed and
            // swallowed.
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置神策ID
    public static void sa_Login(String account) throws JSONException {
        SensorsDataAPI.sharedInstance().login(account);
    }

    //掌门云设置基础参数
    public static void setUserInfo(String uid, String channel) {
        // getIMEI returns the ANDROID_ID and, on each call, also builds and logs the full device
        // info.
        LoganHelper.getInstance().setInfo(uid, channel, getIMEI());
    }

    //掌门云上传
    public static void cocosLogan(String data) {
        HtLogan.INSTANCE.i(data);
    }

    //掌门云上传本地日志
    public static void uploadLogan() {
        // Calls HtLogan's sToday with a callback whose success and failure each evaluate
        // loganUploadResult(true) or loganUploadResult(false) on the GL thread; progress and the
        // error message are dropped.
        HtLogan.INSTANCE.sToday(new LoganCallback() {
            @Override
            public void success() {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                       Cocos2dxJavascriptJavaBridge.evalString("loganUploadResult(" + true   + ")");
                    }
                });
            }

            @Override
            public void progress(int progress) {

            }

            @Override
            public void failed(String errMsg) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("loganUploadResult(" + false   + ")");
                    }
                });
            }
        });
    }

    //埋点
    public static void cocosTrack(String eventName, String eventData) throws JSONException {
        Log.i("app", "[native][track] event: " + eventName + ", data: " + eventData);
        JSONObject data = new JSONObject();
        // eventData is a comma-separated list of key=value pairs: "page_name=home,state=ok"
        // becomes {page_name:"home",state:"ok"}. "flag" or "flag=" maps to an empty string,
        // "a=b=c" keeps only b, and a repeated key keeps its last value.
        String[] dataArray = eventData.split(",");
        for ( int i = 0; i < dataArray.length; i++ ) {
            String[] keyValueArray = dataArray[i].split("=");
            if ( keyValueArray.length <= 1 ) {
                data.put(keyValueArray[0], "");
            } else {
                data.put(keyValueArray[0], keyValueArray[1]);
            }
        }
        // Brand and model are put after the parsed pairs, so they replace any pairs with these
        // keys.
        data.put("device_brand", Build.BRAND);
        data.put("device_model", Build.MODEL);
        SensorsDataAPI.sharedInstance().track(eventName, data);
        // The raw event data is also written to the local log.
        cocosLogan("[event]" + eventName + ", [data]" + eventData);
    }

    //错误log上报
    public static void uploadErrorLog(String logkey, String logcontent) throws Exception {
        // Sends the same log to analytics, the crash reporter and file upload, in that order; an
        // exception thrown by a step stops the steps after it.
        uploadErrorLogToSensors(logcontent);
        BuglyAgent.uploadCocosError(logkey, logcontent);
        uploadErrorLogToOSS(logkey, logcontent);
    }

    private static void uploadErrorLogToSensors(String logcontent) {
        JSONObject errDate = new JSONObject();
        try {
            errDate.put("errLog", logcontent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // flush asks the analytics SDK to send queued events now rather than waiting for a later
        // batch, which matters when this runs from the crash callback.
        SensorsDataAPI.sharedInstance().track("cocosError", errDate);
        SensorsDataAPI.sharedInstance().flush();
    }

    private static void uploadErrorLogToOSS(String logkey, String logcontent) {
        // A null or empty key skips the upload altogether; otherwise the object name is
        // hetaogo/hetaogo_error_log/<logkey>.txt under the first argument.
        if (logkey != null && !logkey.isEmpty()) {
            String filePath = null;
            try {
                filePath = writeErrLogToFile(logcontent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String uploadResult = UploadHelper.uploadImage("app-go-onlineclass-upload-u","hetaogo/hetaogo_error_log/"+logkey+".txt" , filePath);
            Log.d(TAG, "上传成功" + uploadResult);
        }
    }

    private static String writeErrLogToFile(String logcontent) throws Exception{
        // Deleting and recreating the file means each call leaves only the latest content, and
        // every call writes to the same path.
        String path = AppActivity._context.getFilesDir().getPath() + "errorLog.txt";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        FileWriter writer = new FileWriter(file);
        writer.write(logcontent);
        writer.flush();
        writer.close();
        return path;
    }

    //Map转换
    private JSONObject toJsonObj(Map<String, Object> map, JSONObject JsonData) throws JSONException {
        for (String key : map.keySet()) {
            JsonData.put(key, map.get(key));
        }
        return JsonData;
    }

    //跳转到小程序
    public static void goToMiniProgram() {
        //判断手机内是否有微信客户端;
        if (isWeixinAvilible()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 填小程序原始id
            //可选打开 开发版，体验版和正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            wx_api.sendReq(req);
        } else {
            Cocos2dxJavascriptJavaBridge.evalString("checkWXNoExist()");
        }
    }

    /**
     * 判断微信是否可用
     */
    public static boolean isWeixinAvilible() {
        // On Android 11 and later getInstalledPackages lists only packages visible to this app
        // under package visibility rules.
        final PackageManager packageManager = getAppActivity().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateVersion(String name) {
        // name is the full path of the downloaded APK.
        Log.d(TAG, "======================================" + "updateVersion: " + name);

        File file = new File(name);
        //启动安装页面
        Intent setupIntent = new Intent(Intent.ACTION_VIEW);
        //适配7.0
        Log.e("ShareUtils", "shareFile: " + file.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(_context, "com.garvabex.hetaogo.file_provider", file);
            setupIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // No new-task flag: started for a result, a new task would answer cancelled at once.
            setupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            // 安装
            setupIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Started for a result under forceUpdateCode, so onActivityResult passes the installer's
        // resultCode to onAndroidForceUpdateState in script.
        _context.startActivityForResult(setupIntent, forceUpdateCode);
    }

    //跳转到微信页面
    public static void jumpToWeiXin(String url) {
        //首先判断是否安装了微信
        if (wx_api.isWXAppInstalled()) {
            // The URL is opened with ACTION_VIEW without a check that any app handles it;
            // startActivity throws ActivityNotFoundException if none does.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            sAppActivity.startActivity(intent);
        } else {
            //没安装，提示用户进行安装
            showTips("请先安装微信");
        }
    }

    /**
     * 用浏览器打开网页
     * @param url 网页地址
     */
    public static void jump2web(String url) {
            // No handler check: a URL that no app can open throws ActivityNotFoundException to the
            // caller.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            _context.startActivity(intent);
    }

    public static void exitApp() {
        // Ends the process at once; lifecycle callbacks such as onPause and onDestroy do not run.
        System.exit(0);
    }

    public static void downloadBroadcast() {
        // Asks the media scanner to scan the public Downloads directory.
        Intent intent_notice = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator);
        Uri uri = Uri.fromFile(file);
        intent_notice.setData(uri);
        sAppActivity.sendBroadcast(intent_notice);
    }

    public static String getExternalStoragePermission() {
        // Returns the text "true" or "false" for script; below R it is always "true", since
        // all-files access exists only from R on.
        String isHavePermission = "true";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            boolean isHaveAndroid11Permission = Environment.isExternalStorageManager();
            Log.d(TAG, "是否有外部存储权限 JS " + isHaveAndroid11Permission);
            if(!isHaveAndroid11Permission) {
                isHavePermission = "false";
            }
        }
        return isHavePermission;
    }

    //进入存储权限设置页面
    public static void openSetting() {
        // 先尝试管理所有文件的权限界面
        Intent intent = new Intent("android.settings.action.MANAGE_ALL_FILES_ACCESS");
        // Tries the all-files-access settings screen and falls back to the app details screen when
        // nothing resolves it; both use REQUEST_CODE_PERMISSION_MANAGE_EXTERNAL, which
        // onActivityResult only forwards to NativeUtils.
        if (intent.resolveActivity(sAppActivity.getPackageManager()) != null) {
            sAppActivity.startActivityForResult(intent, REQUEST_CODE_PERMISSION_MANAGE_EXTERNAL); // 跳转到管理所有文件的权限界面
        } else { // 直接跳转到应用信息界面
            Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent2.setData(Uri.fromParts("package", sAppActivity.getPackageName(), null));
            sAppActivity.startActivityForResult(intent2, REQUEST_CODE_PERMISSION_MANAGE_EXTERNAL);
        }
    }

    //返回下载目录路径
    public static String getSdcardPath() {
        // Each call triggers a scan of Downloads before returning the path.
        downloadBroadcast();
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static void cocosUploadFileToOss(String name, String module) {
        // name is appended straight to the files directory path and to hetaogo/ + module, with no
        // separator added, so callers must supply any separator themselves; a missing file means
        // no upload.
        final String filePath = AppActivity._context.getFilesDir().getPath() + name;
        if (FileUtil.isFileExists(filePath)) {
            final String uploadResult = UploadHelper.uploadImage("app-go-onlineclass-upload-u","hetaogo/" + module + name , filePath);
            Log.d(TAG, "上传成功" + uploadResult);
        }
    }

    public static String startOssUpload(String openID, final String name) {
        // Reads <filesDir>/capture/<name>, uploads it under name with openID as the first
        // argument, and returns UploadHelper's result to script.
        final String filePath = AppActivity._context.getFilesDir().getPath() + "/capture/" + name;
        Log.d("OSS", "imagename = " + filePath);
        final String uploadResult = UploadHelper.uploadImage(openID,name, filePath);
        Log.d("OSS", "上传成功" + uploadResult);
        return uploadResult;
    }

    public static void checkImageAllUpload() {
        // Only logs the names of files left in capture; nothing is uploaded or returned.
        Log.d("OSS", "开始检测是否还有未上传图片");
        String cachePath = _context.getFilesDir().getPath();
        File photoDir = new File(cachePath + "/capture/");
        File[] fileList = photoDir.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (File file : fileList) {
                Log.d("OSS 文件检查", file.getName());
            }
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 8 bits per RGBA channel with a 16-bit depth and an 8-bit stencil buffer, and an
        // RGBA_8888 surface to match.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        // Places the GL surface in the media overlay layer of the window.
        glSurfaceView.setZOrderMediaOverlay(true);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This and the lifecycle callbacks below forward to mUnityView only once
        // hetaolive_startLive has created it; until then the null check skips the call.
        if(mUnityView != null)
            mUnityView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mUnityView != null)
            mUnityView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the check in onCreate, so a non-root instance, which set nothing up, does not
        // stop the root instance's engine thread.
        if(!isTaskRoot()) return;
        if(mUnityView != null)
            mUnityView.onDestroy();
        // The engine worker thread that onCreate started ends with this instance; the next
        // onCreate starts its own.
        mHandlerThread.quitSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AppActivity111", requestCode + " n ===== n "  + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // NativeUtils receives every result before the request-specific handling below.
        NativeUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        if(requestCode == forceUpdateCode) {
            sCocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("onAndroidForceUpdateState("+resultCode+")");
                }
            });
        } else if (requestCode == 30100 || requestCode == 30101 || requestCode == 30102) {
            // Codes 30100 to 30102 go to HeaderSetting, which received the activity in onCreate.
            HeaderSetting.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(mUnityView != null)
            mUnityView.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mUnityView != null)
            mUnityView.onStop();
    }

    /**
     * Same object as sAppActivity, typed as Cocos2dxActivity so it serves both as a Context and as
     * the activity for permission requests and startActivityForResult; set in onCreate.
     */
    private static Cocos2dxActivity _context;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mUnityView != null)
            mUnityView.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(mUnityView != null)
            mUnityView.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mUnityView != null)
            mUnityView.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mUnityView != null)
            mUnityView.onLowMemory();
    }


    public static void cocosChangeOrientation(String orientation) {
        // Only the string "1" selects sensor portrait; any other string selects sensor landscape.
        if(orientation.equals("1")) {
            ((AppActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            ((AppActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    public void verifyStoragePermissions() {
        try {
            // REQUEST_EXTERNAL_STORAGE routes the result to initSdks. INTERNET is a normal
            // permission granted at install, so only the storage pair can actually be missing.
            // 所需要申请的权限数组
            String[] permissionsArray = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
            };
            // Only permissions not yet granted are requested. When none are missing no request is
            // made, so onRequestPermissionsResult does not run and initSdks is not reached from
            // here.
            List<String> permissionsList = new ArrayList<String>();
            for (String permission : permissionsArray) {
                if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    //未授权的权限添加到permission中
                    permissionsList.add(permission);
                }
            }
            if (permissionsList.size() > 0) {
                String[] permissionsArr = permissionsList.toArray(new String[permissionsList.size()]);
                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissionsArr, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void verifyAllPermissions() {
        // Code 1002 has no case in onRequestPermissionsResult beyond NativeUtils, so no SDK setup
        // follows this request.
        int REQUEST_CODE_ASK_ALL_PERMISSIONS = 1002;
        // 所需要申请的权限数组
        String[] permissionsArray = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE",
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        List<String> permissionsList = new ArrayList<String>();
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                //未授权的权限添加到permission中
                permissionsList.add(permission);
            }
        }
        if (permissionsList.size() > 0) {
            String[] permissionsArr = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissionsArr, REQUEST_CODE_ASK_ALL_PERMISSIONS);
        }
    }

    public void verifyTelephonePermissions() {
        // Code 2 is likewise only seen by NativeUtils.
        int REQUEST_CODE_ASK_TELEPHONE_PERMISSIONS = 2;
        // 所需要申请的权限数组
        String mPermission = Manifest.permission.READ_PHONE_STATE;
        if (ContextCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{mPermission},
                    REQUEST_CODE_ASK_TELEPHONE_PERMISSIONS
            );
        }
    }

    //打开摄像头权限
    public void verifyCameraPermissions() {
        // Uses the framework requestPermissions, available only from M, hence the version check;
        // both permissions are requested even if already granted, under code 3.
        int mRequestCode = 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            requestPermissions(mPermissions, mRequestCode);
        }
    }

    /**
     * 获取设备的ANDROID_ID作为设备ID，并打印设备信息
     */
    public static String getIMEI() {
        // Despite the method name, the value returned is Settings.Secure.ANDROID_ID.
        String device_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d(TAG, "============================" + "deviceId: " + device_id);
        getDeviceInfo();
        return device_id;
    }


    public static String getCpuName() {
        String hardware = "";
        try {
            // Returns the value of the first /proc/cpuinfo line whose key is Hardware:
            // "Hardware\t: abc" splits on ":\s+" into "Hardware\t" and "abc", giving "abc".
            // Returns an empty string when no line matches or on an I/O error.
            FileReader localFileReader = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader);
            String nameProp = "Hardware";
            String line;

            while ((line = localBufferedReader.readLine()) != null) {
                if (TextUtils.isEmpty(line))
                    continue;
                String[] keyPair = line.split(":\\s+", 2);
                if (TextUtils.equals(keyPair[0].trim(), nameProp)) {
                    hardware = keyPair[1];
                    break;
                }
            }

            if (localBufferedReader != null) {
                localBufferedReader.close();
                localFileReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hardware;
    }

    public static String getDeviceInfo() {
        // Builds a JSON string of device facts for script; a JSON error keeps the fields put so
        // far and still returns the string.
        String cpuSummary = Build.HARDWARE;
        JSONObject returnObject = new JSONObject();

        String device_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String cpuArch = "";
        // From LOLLIPOP on, the first entry of SUPPORTED_ABIS is the preferred ABI; CPU_ABI is
        // used when the array is empty or the SDK is older.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedABIArray = android.os.Build.SUPPORTED_ABIS;
            if (supportedABIArray != null && supportedABIArray.length > 0) {
                cpuArch = supportedABIArray[0];
            } else {
                cpuArch = android.os.Build.CPU_ABI;
            }
        } else {
            cpuArch = android.os.Build.CPU_ABI;
        }

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        _activityManager.getMemoryInfo(mi);
        // Divides by 1000 * 1000, so memory is in decimal megabytes: 4,000,000,000 bytes gives
        // 4000. Needs _activityManager from onCreate.
        long totalMemory = (mi.totalMem / (1000 * 1000));


        Locale local = Locale.getDefault();
        String currentLanguage = local.getLanguage();
        try {
            returnObject.put("totalMemory", totalMemory);
            returnObject.put("deviceId", device_id);
            returnObject.put("cpuArch", cpuArch);
            returnObject.put("cpu", cpuSummary);
            returnObject.put("os", "android");
            returnObject.put("currentLanguage", currentLanguage);

            returnObject.put("deviceBrand", Build.BRAND);
            // deviceModel joins brand and model with a space, while deviceBrand holds the brand
            // alone.
            returnObject.put("deviceModel", Build.BRAND + " " + Build.MODEL);
            returnObject.put("osVersion", Build.VERSION.SDK_INT);
        } catch (Exception e) {

        }
        Log.d(TAG, "js call deviceId " + returnObject.toString());
        return returnObject.toString();
    }

    public static String getVersionName() {
        PackageManager manager = _context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(_context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to "1.0.0" when the package info cannot be read.
            return "1.0.0";
        }
    }

    /**
     * HTLive相关函数
     */
    //获取服务器地址
    public static void hetaolive_getHttpServer(final int nLiveType) {
        // The first call starts a local HTTP server on port 5331, passing 50 as the second
        // argument, with a delegate that reports to HTLiveCourseMgr; later calls ask the running
        // server to announce its current URL again. nLiveType is only logged.
        Log.d(TAG, "hetaolive_getHttpServer:" + nLiveType);
        if(getAppActivity().sHttpServer == null) {
            getAppActivity().sHttpServer = new HetaoHttpServer();
            class HetaoHttpMsg implements HetaoHttpServer.HetaoHttpDelegate {
                public void noticeCocosHttpTarget(final String sTarget) {
                    Log.d(TAG, "noticeCocosHttpTarget:cocos:" + sTarget);
                    sCocos2dxActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            //响应值
                            JSONObject dic = new JSONObject();
                            try {
                                dic.put("type", "httpstart");
                                dic.put("value", sTarget);
                            } catch (JSONException e) {
                            }
                            // The JSON text is quoted again with JSONObject.quote, so script
                            // receives a string to parse, such as
                            // _onGetLocalServerBack("{\"type\":\"httpstart\",\"value\":\"<url>\"}").
                            String sRetStr = String.format("window.HTLiveCourseMgr._onGetLocalServerBack(%s)", JSONObject.quote(dic.toString()));
                            Log.d(TAG, "noticeCocosHttpTarget:ret:" + sRetStr);
                            Cocos2dxJavascriptJavaBridge.evalString(sRetStr);
                        }
                    });
                }

                public void noticeCocosLiveEvent(final String sType, final String sValue) {
                    Log.d(TAG, "noticeCocosLiveEvent:cocos:" + sType + "   " +sValue);
                    // An end event while the live view exists makes the GL view visible and
                    // resumes it on the UI thread, undoing hetaolive_startLive; script is told
                    // separately on the GL thread.
                    if(sType.equals("end") && sAppActivity.mUnityView != null) {
                        sAppActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sAppActivity.getGLSurfaceView().setVisibility(View.VISIBLE);
                                sAppActivity.getGLSurfaceView().onResume();
                                sAppActivity.mUnityView.setOldActivityBack();
                            }
                        });
                    }
                    sAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject dic = new JSONObject();
                            try {
                                dic.put("type", sType);
                                dic.put("value", sValue);
                            } catch (JSONException e) {
                            }
                            // 以转义后的JS字符串字面量传入，防止事件内容破坏脚本
                            String sRetStr = String.format("window.HTLiveCourseMgr._onHetaoLiveStartEndBack(%s)", JSONObject.quote(dic.toString()));
                            Log.d(TAG, "noticeCocosLiveEvent:ret:" + sRetStr);
                            Cocos2dxJavascriptJavaBridge.evalString(sRetStr);
                        }
                    });
                }
            }
            boolean bSuccess = getAppActivity().sHttpServer.startHttpServerWithPort(5331, 50, new HetaoHttpMsg());
            // Putting the field back to null on failure lets the next call try to start the server
            // again.
            if (!bSuccess) getAppActivity().sHttpServer = null;
        }
        else {
            String sTarget = getAppActivity().sHttpServer.getCurServerUrl();
            getAppActivity().sHttpServer.noticeCocosHttpTarget(sTarget);
        }
    }

    //开始直播
    public static void hetaolive_startLive(String dataJson) {
        Log.d(TAG, "hetaolive_startLive start");
        // On the UI thread this reuses or creates the live view, pauses the GL view, starts the
        // live content in the activity's frame layout with dataJson, and hides the GL view one
        // second later.
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "hetaolive_startLive");
                if(sAppActivity.mUnityView == null) {
                    sAppActivity.mUnityView = new UnityCustomView();
                }
                FrameLayout mFrameLayout = sAppActivity.mFrameLayout;
                sAppActivity.getGLSurfaceView().onPause();
                sAppActivity.mUnityView.startUnity(mFrameLayout, sAppActivity, dataJson);
                sAppActivity.mUnityPlayer = sAppActivity.mUnityView.getUnityPlayer();

                    // new Handler() here binds to the UI thread's looper, because this code runs
                    // inside runOnUiThread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sAppActivity.getGLSurfaceView().setVisibility(View.GONE);
                        }
                    }, 1000);
            }
        });
    }

    private void copyGZFile(String fileName) {
        try {
            File cacheDir = getCacheDir();
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }

            File outFile = new File(cacheDir, fileName);
            // 拿到文件的路径
            String filePath = outFile.getAbsolutePath();
            // 读字的输入流
            InputStream is = getAssets().open("assets/" + fileName);
            File file = new File(filePath);

            /** 创建文件 **/
            file.createNewFile();

            OutputStream myOutput = new FileOutputStream(file);
            byte[]buffer = new byte[1024];
            int len;
            while((len=is.read(buffer))!=-1){
                myOutput.write(buffer,0, len);
            }
            is.close();
            myOutput.flush();
            myOutput.close();
        } catch (IOException e) {
            Log.e("katago ", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies an asset into the cache folder once. An existing file over 10 bytes counts as already
     * copied and is left alone. A smaller one, including an empty file left by a failed copy, is
     * overwritten. The copy is written to a temporary file that replaces the target only once it
     * is complete, so a copy cut short leaves no partial file. Returns false when the file cannot
     * be created or on an I/O error.
     */
    private boolean copyAssetAndWrite(String fileName){
        try {
            File cacheDir = getCacheDir();
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }

            File outFile = new File(cacheDir, fileName);
            String filePath = outFile.getAbsolutePath();
            if(!outFile.exists()){
                Log.e("KATAGO", "不存在" );
                boolean res = outFile.createNewFile();
                if(!res){
                    return false;
                }
            }else {
                if (outFile.length() > 10) {//表示已经写入一次
                    Log.d("KATAGO", "2222" );
                    return true;
                }
            }


            // The temporary file sits in the same cache directory as the target, so renameTo stays
            // within one file system.
            File tmpFile = new File(cacheDir, fileName + ".tmp");
            try (InputStream is = getAssets().open("assets/" + fileName);
                 FileOutputStream fos = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
            }

            return tmpFile.renameTo(outFile);
        } catch (IOException e) {
            Log.d("KATAGO", e.toString() );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Converts an engine location to a zero-based column, with rows of boardSize + 1 entries and
     * an offset of one; for boardSize 19, loc 21 gives 21 % 20 - 1 = 0 and loc 62 gives 62 % 20 -
     * 1 = 1.
     */
    int LocgetX(int loc, int boardSize)
    {
        return (loc % (boardSize+1)) -1;
    }

    /**
     * Row counterpart of LocgetX: for boardSize 19, loc 21 gives 21 / 20 - 1 = 0 and loc 62 gives
     * 62 / 20 - 1 = 2.
     */
    int LocgetY(int loc, int boardSize)
    {
        return (loc / (boardSize+1)) -1;
    }

    /**
     * These are implemented in the native library loaded by the static initializer. Most run on
     * mThreadHandler's thread; the js_ wrappers for getBoard, isLastMove, getBestMoveByIndex and
     * getNumCaptures call theirs directly on the caller's thread.
     */
    public native String getWeiKongShuZi();
    public native int isLastMove(int x, int y);

    public native int getBoard(int x, int y);

    public native void initKatago(int boardsize, int level, int gofirst, int multiStoneSuicideLegal);
    public native void endAndScoreGameNow();
    public native int getBestMoveByIndex(int index);
    public native String getBastMoveList(int color);
    public native boolean moveToByColor(int color, int x, int y, int preset, int token);
    public native int getBestMove(int color);
    public native String getOwerShipAndWinrate(int color);
    public native void startKatago(String modelfile);
    public native void initBoard(String board);
    public native int getNumCaptures(int color);

    /*
    * 调用J2C++异步线程
    */
  private void initHandler() {
      // getLooper returns null for a thread that has not been started, so start must come before
      // the Handler is built.
      mHandlerThread.start();
      mThreadHandler = new Handler(mHandlerThread.getLooper()){
          @Override
          public void handleMessage(Message msg) {
              // Codes: 1 init, 2 end and score, 3 best move plus analysis, 4 move, 5 model load, 7
              // getWeiKongShuZi, 8 load board, 9 analysis only, 10 ranked move list; any other
              // code is dropped.
              switch (msg.what){
                  case 1://初始化katago
                      // Bundle keys that are missing read as 0.
                      int boardsize = msg.getData().getInt("boardsize");
                      int level = msg.getData().getInt("level");
                      int gofirst = msg.getData().getInt("gofirst");
                      int multiStoneSuicideLegal = msg.getData().getInt("multiStoneSuicideLegal");
                      AppActivity.sAppActivity.initKatago(boardsize,level,gofirst,multiStoneSuicideLegal);
                      break;

                  case 2://结束对局并数子
                      AppActivity.sAppActivity.endAndScoreGameNow();
                      break;

                  case 3://获取最佳落子及形势
                      int color = msg.getData().getInt("color");
                      int bestloc = AppActivity.sAppActivity.getBestMove(color);
                      Log.d("KATAGO", "getBestMove :" + bestloc);

                      String ownerShip = AppActivity.sAppActivity.getOwerShipAndWinrate(msg.getData().getInt("color"));

                      {
                          // The best move is posted to onGetBastMoveCall before the analysis is
                          // parsed, so script gets it even when the JSON below fails.
                          sCocos2dxActivity.runOnGLThread(new Runnable() {
                              @Override
                              public void run() {
                                  Cocos2dxJavascriptJavaBridge.evalString("onGetBastMoveCall("+bestloc+")");
                              }
                          });
                          Log.e("KATAGO", "getOwerShipAndWinrate :" + ownerShip);
                          // An empty analysis string skips all three callbacks, and a parse error
                          // partway through leaves the later callbacks unsent.
                          if(!ownerShip.isEmpty())
                          {
                              try {
                                  JSONObject jo = new JSONObject(ownerShip);
                                  JSONArray ownership = jo.getJSONArray("ownership");
                                  JSONArray policy = jo.getJSONArray("policy");
                                  JSONObject rootInfo = jo.getJSONObject("rootInfo");
                                  String ownershipValues = "";
                                  //遍历ownership数组
                                  for(int i=0; i<ownership.length(); i++) {
                                      double value = ownership.getDouble(i);
                                      // Each value gets two decimals and a trailing comma, and
                                      // Locale.US keeps the decimal point a dot: [0.5, -1] gives
                                      // "0.50,-1.00,".
                                      ownershipValues += String.format(Locale.US, "%.2f", value) +",";
                                  }
                                  final String ownershipText = ownershipValues;
                                  {
                                      sCocos2dxActivity.runOnGLThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              Cocos2dxJavascriptJavaBridge.evalString("onGetOwnerShip(\""+ownershipText+"\")");
                                          }
                                      });
                                  }
                                  //遍历policy数组
                                  String policyValues = "";

                                  for(int i=0; i<policy.length(); i++) {
                                      policyValues += String.format(Locale.US, "%.2f", policy.getDouble(i)) +",";
                                  }
                                  final String policyText = policyValues;
                                  {
                                      sCocos2dxActivity.runOnGLThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              Cocos2dxJavascriptJavaBridge.evalString("onGetPolicy(\""+policyText+"\")");
                                          }
                                      });
                                  }

                                  String infos = "currentPlayer=" + rootInfo.getString("currentPlayer");
                                  // The rootInfo fields are read with getString, which also
                                  // converts JSON numbers, then printed with four decimals, giving
                                  // e.g. "currentPlayer=<player>,winrate=0.5000,scoreLead=...".
                                  infos += ",winrate=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("winrate")));
                                  infos += ",scoreLead=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("scoreLead")));
                                  infos += ",scoreSelfplay=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("scoreSelfplay")));
                                  infos += ",scoreStdev=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("scoreStdev")));
                                  infos += ",utility=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("utility")));
                                  infos += ",visits=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("visits")));
                                  final String winInfos = infos;
                                  {
                                      sCocos2dxActivity.runOnGLThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              Cocos2dxJavascriptJavaBridge.evalString("onGetWinRate(\""+winInfos+"\")");
                                          }
                                      });
                                  }
                              }  catch (Exception e) {
                                  Log.e("KATAGO", e.toString());
                              }
                          }
                      }
                      break;

                  case 4://按颜色落子
                      int colora = msg.getData().getInt("color");
                      int x = msg.getData().getInt("x");
                      int y = msg.getData().getInt("y");
                      int preset = msg.getData().getInt("preset");
                      int token = msg.getData().getInt("token");
                      // The boolean is sent as 0 for true and 1 for false, and the move's own
                      // arguments, token included, are echoed back unchanged.
                      boolean isCaptured = AppActivity.sAppActivity.moveToByColor(colora,x,y,preset,token);
                      Log.d("KATAGO", "落子" + (isCaptured ? 0 : 1) + " : " + x + " , " + y);
                      {
                          sCocos2dxActivity.runOnGLThread(new Runnable() {
                              @Override
                              public void run() {
                                  Cocos2dxJavascriptJavaBridge.evalString("onMakemoveCall("+(isCaptured ? 0 : 1)+","+colora+","+x+","+y+","+preset+","+token+")");
                              }
                          });
                      }
                      break;

                  case 5://加载katago模型
                      try {
                          // The model path is rebuilt from the cache directory; startKatago runs
                          // only if that file exists, otherwise only a log line is written.
                          AppActivity.sAppActivity.copyAssetAndWrite("model.txt");
                          File cacheDir = AppActivity.sAppActivity.getCacheDir();
                          File outFile = new File(cacheDir, "model.txt");
                          String filePath = outFile.getAbsolutePath();
                          boolean file = FileUtil.isFileExists(filePath);
                          Log.e("KATAGO", "initkatago "+ (file ? filePath : "文件不存在" + filePath));
                          if (file) {
                              AppActivity.sAppActivity.startKatago(filePath);
                          }
                      } catch (Exception e) {
                          try {
                              // Any exception during the load is reported as analytics event
                              // hetaogo_start_katago with page_state=error; an exception from that
                              // report is dropped.
                              AppActivity.cocosTrack("hetaogo_start_katago", "page_name=appactivity,page_state=error");
                          } catch (Exception f) {
                          }
                      }
                      break;

                  case 7://获取围空数字
                      String weikong = AppActivity.sAppActivity.getWeiKongShuZi();
                      sCocos2dxActivity.runOnGLThread(new Runnable() {
                          @Override
                          public void run() {
                              // The native result string is inserted as it is between the double
                              // quotes of the call.
                              Cocos2dxJavascriptJavaBridge.evalString("onWeiKongGetShuZiNew(\""+weikong+"\")");
                          }
                      });
                      break;

                  case 8://更新全局谱编辑
                      String allShortSgfStr = msg.getData().getString("board");
                      // The board string from script is passed to initBoard unchanged.
                      AppActivity.sAppActivity.initBoard(allShortSgfStr);
                      break;

                  case 9://前台及时返回ownership和winrate值
                      int color2 = msg.getData().getInt("color");
                      // Same parsing and callbacks as the analysis part of case 3, without asking
                      // for a best move first.
                      String ownershipstr = AppActivity.sAppActivity.getOwerShipAndWinrate(color2);
                      Log.e("KATAGO", "getOwerShipAndWinrate :" + ownershipstr);
                      if(!ownershipstr.isEmpty())
                      {
                          try {
                              JSONObject jo = new JSONObject(ownershipstr);
                              JSONArray ownership = jo.getJSONArray("ownership");
                              JSONArray policy = jo.getJSONArray("policy");


                              JSONObject rootInfo = jo.getJSONObject("rootInfo");

                              //遍历ownership数组
                              String ownershipValues = "";
                              for (int i = 0; i < ownership.length(); i++) {
                                  double value = ownership.getDouble(i);
                                  ownershipValues += String.format(Locale.US, "%.2f", value) +",";
                              }
                              final String ownershipText = ownershipValues;
                              sCocos2dxActivity.runOnGLThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      Cocos2dxJavascriptJavaBridge.evalString("onGetOwnerShip(\"" + ownershipText + "\")");
                                  }
                              });
                              //遍历policy数组
                              String policyValues = "";

                              for (int i = 0; i < policy.length(); i++) {
                                  policyValues += String.format(Locale.US, "%.2f", policy.getDouble(i)) +",";
                              }
                              final String policyText = policyValues;
                              sCocos2dxActivity.runOnGLThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      Cocos2dxJavascriptJavaBridge.evalString("onGetPolicy(\"" + policyText + "\")");
                                  }
                              });

                              String infos = "currentPlayer=" + rootInfo.getString("currentPlayer");
                              infos += "," + "winrate=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("winrate")));
                              infos += "," + "scoreLead=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("scoreLead")));
                              infos += "," + "scoreSelfplay=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("scoreSelfplay")));
                              infos += "," + "scoreStdev=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("scoreStdev")));
                              infos += "," + "utility=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("utility")));
                              infos += "," + "visits=" + String.format(Locale.US, "%.4f", Float.parseFloat(rootInfo.getString("visits")));
                              final String winInfos = infos;
                              {
                                  sCocos2dxActivity.runOnGLThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Cocos2dxJavascriptJavaBridge.evalString("onGetWinRate(\"" + winInfos + "\")");
                                      }
                                  });
                              }
                          } catch (Exception e) {
                              Log.e("KATAGO", e.toString());
                          }
                      }
                      break;

                  case 10://前台及时返回best值
                      // size converts each loc into coordinates, and moves with value 0 are
                      // skipped. Each kept move adds "value-x-y,": value 0.25 at loc 21 on a 19
                      // board adds "0.2500-0-0,".
                      int boardsize2 = msg.getData().getInt("size");
                      int color3 = msg.getData().getInt("color");


                      String bastlistval = AppActivity.sAppActivity.getBastMoveList(color3);

                      if(!bastlistval.isEmpty())
                      {
                          try {
                              JSONObject jo = new JSONObject(bastlistval);
                              JSONArray bestMoves = jo.getJSONArray("bastmove");

                              //遍历bastmove数组，拼接 值-x-y
                              String tostr = "";
                              for (int i=0; i<bestMoves.length(); i++) {
                                  JSONObject valueobj = bestMoves.getJSONObject(i);
                                  double value = valueobj.getDouble("value");
                                  int lcposition = valueobj.getInt("loc");

                                  if(value != 0)
                                  {
                                      int finalX2 = LocgetX(lcposition, boardsize2);
                                      int finalY2 = LocgetY(lcposition, boardsize2);

                                      tostr += String.format(Locale.US, "%.4f-", value);
                                      tostr += String.format(Locale.US, "%d-", finalX2);
                                      tostr += String.format(Locale.US, "%d,", finalY2);
                                  }
                              }

                              final String zuobiao = tostr;
                              sCocos2dxActivity.runOnGLThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      Cocos2dxJavascriptJavaBridge.evalString("onGetBastMoveListCall(\""+zuobiao+"\")");
                                  }
                              });
                          } catch (Exception er) {
                              // 解析失败时忽略
                          }
                      }
                break;


              }
          }
      };
  }

    public static int js_getNumCaptures(final int color) {
        // Calls the native method directly on the caller's thread, bypassing the message queue, so
        // it does not wait for moves still queued.
        return sAppActivity.getNumCaptures(color);
    }

    public static void getIsCaptured(final int token) {
        // Only echoes token to onMakeMoveCanCaptured on the GL thread; the engine is not
        // consulted.
        sCocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("onMakeMoveCanCaptured("+token+")");
            }
        });
    }

    public static void js_initkatago(int boardsize, int level, int gofirst, int multiStoneSuicideLegal) {
        Log.d("KATAGO", "initkatago");
        try {
            // Queued behind any pending messages, including the model load from onCreate;
            // exceptions while queuing are printed and swallowed.
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("boardsize", boardsize);
            bundle.putInt("level", level);
            bundle.putInt("gofirst", gofirst);
            bundle.putInt("multiStoneSuicideLegal", multiStoneSuicideLegal);
            msg.setData(bundle);
            mThreadHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void js_endAndScoreGameNow() {
        Log.d("KATAGO", "endAndScoreGameNow");
        // Queued; no result is sent back to script for this message.
        Message msg = new Message();
        msg.what = 2;
        mThreadHandler.sendMessage(msg);

    }

    public static void js_getBastMove(int color) {
        // The answer arrives later through onGetBastMoveCall, then onGetOwnerShip, onGetPolicy and
        // onGetWinRate.
        Message msg = new Message();
        msg.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        msg.setData(bundle);
        mThreadHandler.sendMessage(msg);
    }

    public static int js_getBestMoveByIndex(int index) {
        // Direct call on the caller's thread, outside the message queue.
        return sAppActivity.getBestMoveByIndex(index);
    }


    public static void js_moveToByColor(int color, int x, int y, int preset, int token) {
        // The answer arrives later through onMakemoveCall with the same arguments and the result
        // flag.
        Message msg = new Message();
        msg.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        bundle.putInt("x", x);
        bundle.putInt("y", y);
        bundle.putInt("preset", preset);
        bundle.putInt("token", token);
        msg.setData(bundle);
        mThreadHandler.sendMessage(msg);
    }

    public static int js_isLastMove(int x,int y){
            // Direct call on the caller's thread, outside the message queue.
            return sAppActivity.isLastMove(x, y);
    }

    public static int js_getBoard(int x, int y) {
        // Direct call on the caller's thread, outside the message queue.
        return sAppActivity.getBoard(x, y);
    }

    // 围空数字通过异步线程获取
    public static void js_getWeiKongShuZi() {
        // The answer arrives later through onWeiKongGetShuZiNew.
        Message msg = new Message();
        msg.what = 7;
        mThreadHandler.sendMessage(msg);
    }

    public static void js_initBoard(String board) {
        Message msg = new Message();
        msg.what = 8;
        Bundle bundle = new Bundle();
        bundle.putString("board", board);
        msg.setData(bundle);
        mThreadHandler.sendMessage(msg);
    }

    public static void js_getOwerShipAndWinrate(int color) {
        // The answer arrives later through onGetOwnerShip, onGetPolicy and onGetWinRate, without a
        // best move.
        Message msg = new Message();
        msg.what = 9;
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        msg.setData(bundle);
        mThreadHandler.sendMessage(msg);
    }

    public static void js_getBastMoveList(int color, int boardsize) {
        // The board size travels with the request because case 10 needs it to turn locations into
        // coordinates.
        Message msg = new Message();
        msg.what = 10;
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        bundle.putInt("size", boardsize);
        msg.setData(bundle);
        mThreadHandler.sendMessage(msg);
    }

    public static void testCrash(){
    }

    /**
     * Only logs completion and errors; cancel and warning are ignored, and nothing reaches script.
     */
    private static class BaseUiListener implements IUiListener {


        private static final String TAG = "QQShare==BaseUiListener";

        @Override
        public void onComplete(Object response) {
            Log.d(TAG, "分享成功");
        }

        public void onCancel() {
        }


        @Override
        public void onError(UiError e) {
            Log.d(TAG, "分享失败" + e.toString());
        }

        @Override
        public void onWarning(int i) {
        }
    }
}
