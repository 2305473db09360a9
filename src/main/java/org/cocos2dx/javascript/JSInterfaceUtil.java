/*
 * Builds JavaScript call strings for the Cocos script engine step by step, then runs them on the
 * GL thread. createScript gives a guarded zero-argument call. Each addArgsFor method appends one
 * argument by rewriting the closing "();" or ");", so arguments appear in the order the methods
 * are called, and executeJSScript evaluates the finished text.
 */
package org.cocos2dx.javascript;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JSInterfaceUtil {

    /**
     * For example, "onPay" gives if(window["onPay"])onPay(); so the call runs only if that global
     * exists.
     */
    public static String createScript(String method) {
        return "if(window[\"" + method + "\"])" + method + "();";
    }

    /**
     * The first argument goes inside empty parentheses and later ones are added after a comma;
     * createScript("f") then 3 gives f(3); and then 4 gives f(3,4);. replaceAll rewrites every
     * match, and a script from createScript has just one.
     */
    public static String addArgsForNumber(String script, Number newNumber) {
        String newScrip;
        int index = script.lastIndexOf("();");
        if (index != -1) {
            // No args before
            newScrip = script.replaceAll("\\(\\);", "(" + newNumber + ");");
        } else {
            // Has args before
            newScrip = script.replaceAll("\\);", "," + newNumber + ");");
        }
        return newScrip;
    }

    public static String addArgsForString(String script, String newString) {
        String newScrip;
        int index = script.lastIndexOf("();");
        // The value is quoted as a script string literal, and '$' and '\' in it must not be read as
        // replaceAll group references
        String stringValue = Matcher.quoteReplacement(newString == null ? "\"null\"" : JSONObject.quote(newString));
        if (index != -1) {
            // No args before
            newScrip = script.replaceAll("\\(\\);", "(" + stringValue + ");");
        } else {
            // Has args before
            newScrip = script.replaceAll("\\);", "," + stringValue + ");");
        }
        return newScrip;
    }

    /**
     * Booleans print as true or false; a null Boolean adds a bare null.
     */
    public static String addArgsForBoolean(String script, Boolean newBoolean) {
        String newScrip;
        int index = script.lastIndexOf("();");
        if (index != -1) {
            // No args before
            newScrip = script.replaceAll("\\(\\);", "(" + newBoolean + ");");
        } else {
            // Has args before
            newScrip = script.replaceAll("\\);", "," + newBoolean + ");");
        }
        return newScrip;
    }

    public static String addArgsForObject(String script, Object object) {
        String newScrip;
        String stringValue = null;
        if (object != null) {//必须要先使用Base64加密，否则会有中文乱码
            // Base64 output uses only letters, digits, +, / and =, so the surrounding quotes are
            // enough, and NO_WRAP keeps it on one line; the script side has to decode it. A null
            // object leaves stringValue null, which adds a bare null argument.
            stringValue = "\"" + Matcher.quoteReplacement(Base64.encodeToString(object.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)) + "\"";
        }
        int index = script.lastIndexOf("();");

        if (index != -1) {
            // No args before
            newScrip = script.replaceAll("\\(\\);", "(" + stringValue + ");");
        } else {
            // Has args before
            newScrip = script.replaceAll("\\);", "," + stringValue + ");");
        }
        return newScrip;
    }

    /**
     * The full script is logged, and the method returns before the script is evaluated on the GL
     * thread.
     */
    public static void executeJSScript(AppActivity appActivity, String jsScript) {
        Log.i("JSInterfaceUtil", "jsScript: " + jsScript);
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsScript);
            }
        });
    }
}
