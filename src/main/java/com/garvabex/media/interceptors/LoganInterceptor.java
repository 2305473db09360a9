/*
 * Writes non-empty messages to PLog and then, unless intercepted, to HtLogan with the prefix
 * "HTPlayer:".
 */
package com.garvabex.media.interceptors;

import android.text.TextUtils;

import com.garvabex.logan.HtLogan;
import com.garvabex.media.PLog;

/**
 * Description: logan 拦截
 */
public class LoganInterceptor implements IInterceptor {

    public void logan(String msg) {
        if(TextUtils.isEmpty(msg)){
            return;
        }
        PLog.log(msg);
        if(intercept()){
            return;
        }
        HtLogan.INSTANCE.i("HTPlayer:"+msg);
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
