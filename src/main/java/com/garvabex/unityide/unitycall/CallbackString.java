/*
 * Callback that receives a success flag together with a string value.
 */
package com.garvabex.unityide.unitycall;

public interface CallbackString {
    public void CallFuncString(boolean result,String str);
}
