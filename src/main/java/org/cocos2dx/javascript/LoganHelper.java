/*
 * Singleton that sets up the HtLogan logger and the config center, records user and device ids,
 * and answers remote log-capture commands that arrive as IM messages. initLogan configures both
 * libraries, and setInfo stores the user id, which uploadLogan later attaches to each upload; an
 * upload that comes before setInfo carries a null user id. onReceivedMessage unpacks a JSON
 * message whose msgBody is Base64-encoded JSON, and a CMD message of type capture_log leads to an
 * upload of one day's log file.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.garvabex.configCenter.HTConfigManager;
import com.garvabex.configCenter.SDKConfig;
import com.garvabex.logan.HtLogan;
import com.garvabex.logan.HtLoganConfig;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.json.JSONObject;

public class LoganHelper {

    private static volatile LoganHelper helper;

    private String userId;

    private LoganHelper() {
    }

    /**
     * Double-checked locking; because the field is volatile, other threads see the instance only
     * after it is fully built.
     */
    public static LoganHelper getInstance() {
        if (helper == null) {
            synchronized (LoganHelper.class) {
                if (helper == null) {
                    helper = new LoganHelper();
                }
            }
        }
        return helper;
    }

    /**
     * The same debug flag goes to both the log SDK and the config-center SDK, and the app version
     * comes from AppActivity.
     */
    public void initLogan(Context context, boolean isDebug) {
        HtLoganConfig config = HtLoganConfig.newBulider()
                .setDebug(isDebug)
                .setAppVersion(AppActivity.getVersionName())
                .setAppId("YOUR_LOGAN_APP_ID")
                .build();
        HtLogan.INSTANCE.init(context, config);
        // 配置中心sdk
        SDKConfig sdkConfig = new SDKConfig("YOUR_CONFIG_CENTER_APP_ID");
        sdkConfig.setDebugMode(isDebug);
        HTConfigManager.initConfigCenter(context, sdkConfig);
        HTConfigManager.getInstance().enablePullRemote();
    }

    public void setInfo(String userId, String imAuth, String deviceId) {
        this.userId = userId;
        HtLogan.INSTANCE.setUserId(userId);
        HtLogan.INSTANCE.setDeviceId(deviceId);

        // The user id and auth token are also passed to the video helper.
        Cocos2dxVideoHelper.setUserInfo(userId, imAuth);
    }

    public void onReceivedMessage(String content, String extra) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            String msgBody = object.optString("msgBody");
            if (TextUtils.isEmpty(msgBody)) {
                return;
            }
            // The decoded bytes are read with the platform default charset, which is UTF-8 on
            // Android.
            String bodyStr = new String(Base64.decode(msgBody.getBytes(), Base64.DEFAULT));
            MsgBody body = new Gson().fromJson(bodyStr, MsgBody.class);
            if (TextUtils.isEmpty(body.contentType)) {
                return;
            }
            Log.i("imsdk", "[native][listener] 处理Logan远程获取 " + bodyStr);
            // A missing cmdMsg, type or extra, like malformed JSON or Base64, throws and is
            // swallowed by the empty catch, so nothing is uploaded.
            if (body.contentType.equals("CMD") && body.cmdMsg.get("type").equals("capture_log")) {
                uploadLogan(body.extra.get("taskId"), body.extra.get("fileDate"));
            }
        } catch (Exception ignored) {
        }
    }

    private void uploadLogan(String taskId, String timestamp) {
        JSONObject extObj = new JSONObject();
        try {
            extObj.put("taskId", taskId);
            extObj.put("userId", userId);

            // The timestamp is in milliseconds, and empty or "0" means today; a non-numeric value
            // throws NumberFormatException, which is caught below, and nothing is uploaded.
            String fileDate = DateFormat.format("yyyy-MM-dd",
                    !TextUtils.isEmpty(timestamp) && !"0".equals(timestamp)
                            ? Long.parseLong(timestamp)
                            : System.currentTimeMillis()).toString();
            HtLogan.INSTANCE.sEveryday(extObj.toString(), fileDate, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson fills these fields from JSON keys of the same names; extra values are read as strings,
     * while cmdMsg values may be any JSON type.
     */
    public static class MsgBody {
        public String contentType;
        public HashMap<String, String> extra;
        public HashMap<String, Object> cmdMsg;
    }
}
