/*
 * Lets the player take part in remote log collection through HtLogan. initLogan configures it with
 * the app's version name and an app id, and setLoganInfo attaches the user and device ids.
 * onReceivedMessage decodes a pushed message and, for a capture_log command, asks HtLogan to send
 * logs for one day. One lazily created instance is shared through getInstance.
 */
package com.garvabex.media.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import com.garvabex.logan.HtLogan;
import com.garvabex.logan.HtLoganConfig;

import org.json.JSONObject;

/**
 * @Description: logan 工具类
 */
public class PlayerLoganHelper {
    /**
     * Volatile, so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PlayerLoganHelper helper;
    private PlayerLoganHelper(){

    }

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static PlayerLoganHelper getInstance(){
        if (helper==null){
            synchronized (PlayerLoganHelper.class){
                if (helper==null){
                    helper =new PlayerLoganHelper();
                }
            }
        }
        return helper ;
    }

    /**
     * Logan 初始化
     *
     * @param appId appId
     * @param isDebug 测试开关
     */
    public void initLogan(Context context, boolean isDebug, String appId) {
        // The version name is an empty string when context is null or the package lookup throws.
        HtLoganConfig config = HtLoganConfig.newBulider()
                .setDebug(isDebug)
                .setAppVersion(getVersionName(context))
                .setAppId(appId)
                .build();
        HtLogan.INSTANCE.init(context,config);
    }

    /**
     * 设置用户id和deviceId
     *
     * @param userId   用户id
     * @param deviceId deviceId
     */
    public void setLoganInfo(String userId, String deviceId) {
        HtLogan.INSTANCE.setUserId(userId);
        HtLogan.INSTANCE.setDeviceId(deviceId);
    }

    /**
     * <p>接收到消息触发
     *
     * @param message 消息
     */
    public void onReceivedMessage(String userId ,String message) {
        // Expects a JSON envelope whose msgBody is Base64 text of a second JSON object. That
        // object needs contentType CMD, a cmdMsg whose type is capture_log, and an extra object
        // with taskId and fileDate. Any missing piece returns quietly, and the empty catch
        // swallows every parse or decode failure, so the caller never learns why nothing was sent.
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            JSONObject loganMsg = new JSONObject(message);
            String msgBody = loganMsg.optString("msgBody");
            if (TextUtils.isEmpty(msgBody)) {
                return;
            }
            byte[] base64Data = Base64.decode(msgBody.getBytes(), Base64.DEFAULT);
            String jsonStr = new String(base64Data);
            JSONObject jsonObject = new JSONObject(jsonStr);

            String type = jsonObject.optString("contentType");
            if (!TextUtils.isEmpty(type) && type.equals("CMD")) {
                JSONObject cmdMsg = jsonObject.optJSONObject("cmdMsg");
                if (cmdMsg == null) {
                    return;
                }
                String cmd = cmdMsg.optString("type", "");
                if ("capture_log".equals(cmd)) {
                    JSONObject extra = jsonObject.optJSONObject("extra");
                    if (extra == null) {
                        return;
                    }
                    String taskId = extra.optString("taskId");
                    String fileDate =extra.optString("fileDate");
                    uploadLogan(userId, taskId, fileDate);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 上传Logan
     *
     * @param userId 用户id
     * @param taskId 任务id
     * @param date   logan期的日期
     */
    private void uploadLogan(String userId, String taskId, String date) {
        JSONObject object = new JSONObject();
        try {
            object.put("taskId", taskId);
            object.put("userId", userId);
            long dateNum ;
            // fileDate is read as epoch milliseconds, and an empty value or "0" means the current
            // time. A non-numeric value throws NumberFormatException, which the catch turns into a
            // stack trace, and nothing is sent.
            if (TextUtils.isEmpty(date)||"0".equals(date)){
                dateNum =System.currentTimeMillis();
            }else{
                dateNum = Long.parseLong(date);
            }
            // Formatted in the device's default time zone, so one millisecond value can name
            // different days on devices in different zones.
            String fileDate = DateFormat.format("yyyy-MM-dd", dateNum).toString();
            HtLogan.INSTANCE.sEveryday(object.toString(), fileDate, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String verName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if(packageInfo != null){
                verName = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }
}
