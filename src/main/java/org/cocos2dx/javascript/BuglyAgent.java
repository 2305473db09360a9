package org.cocos2dx.javascript;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports script errors to Bugly and keeps the latest one, which the crash callback uploads.
 */
public class BuglyAgent {

    /** Bugly's category for script (JS) errors. */
    private static final int CATEGORY_JS_ERROR = 5;

    private static String sLogKey = "";
    private static String sLogStr = "";

    public static String getLogKey() {
        return sLogKey;
    }

    public static String getLogStr() {
        return sLogStr;
    }

    public static void uploadCocosError(String key, String content) {
        sLogKey = key;
        sLogStr = content;
        CrashReport.postException(CATEGORY_JS_ERROR, "CocosError", key, content, null);
    }
}
