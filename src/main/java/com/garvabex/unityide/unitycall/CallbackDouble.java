/*
 * Callback that receives a success flag together with a double value.
 */
package com.garvabex.unityide.unitycall;

public interface CallbackDouble {
    public void CallFuncDouble(boolean result,double val);
}
