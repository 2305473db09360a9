/*
 * Sends analytics events to SensorsDataAPI. Every call is logged through PLog first, even one that
 * is then intercepted or has an empty event name.
 */
package com.garvabex.media.interceptors;

import android.text.TextUtils;

import com.garvabex.media.PLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Description:埋点拦截
 */
public class EventsInterceptor implements IInterceptor {

    public void trackEvent(String event, JSONObject properties) {
        PLog.log("上报事件,eventName=" + event + " properties=" + (properties==null ? "" : properties.toString()) );
        if(intercept()){
            return;
        }
        if(TextUtils.isEmpty(event)){
            return;
        }
        // properties may be null here; the log line above prints it as an empty string.
        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    /**
     * 拦截
     *
     * @return true 表示拦截,不继续执行逻辑
     */
    @Override
    public boolean intercept() {
        return false;
    }
}
