/*
 * Callback that receives a success flag together with a long value.
 */
package com.garvabex.unityide.unitycall;

public interface CallbackInteger {
    public void CallFuncInteger(boolean result,long intval);
}
