/*
 * Stand-in for the Sensors analytics SDK (the served versions lack the identifier switches the app
 * calls, and its server can't be had). Until startWithConfigOptions it does nothing, as the SDK
 * does; after it, every event is printed as it would be sent, marked "[sensors] ", with the login
 * id and the Android id as the SDK's switches allow, and kept in sent.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.provider.Settings;

import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorsDataAPI {

    private static final SensorsDataAPI sInstance = new SensorsDataAPI();
    public static final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    private Context context;
    private SAConfigOptions options;
    private String loginId;

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        sInstance.context = context.getApplicationContext();
        sInstance.options = options;
    }

    public static SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    public void login(String loginId) {
        this.loginId = loginId;
        send("$SignUp", new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        send(eventName, properties);
    }

    public void trackAppInstall(JSONObject properties) {
        send("$AppInstall", properties);
    }

    public void flush() {
        if (options != null) {
            System.out.println("[sensors] flush " + sent.size() + " events to " + options.serverUrl);
        }
    }

    private void send(String event, JSONObject properties) {
        if (options == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject().put("event", event)
                    .put("time", System.currentTimeMillis())
                    .put("properties", properties == null ? new JSONObject() : properties);
            if (loginId != null) {
                data.put("login_id", loginId);
            }
            if (SensorsDataUtils.isAndroidIdEnabled()) {
                data.put("anonymous_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            sent.add(data);
            System.out.println("[sensors] " + data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
