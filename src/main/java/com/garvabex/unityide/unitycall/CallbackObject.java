/*
 * Callback that receives a success flag together with an untyped Object.
 */
package com.garvabex.unityide.unitycall;

public interface CallbackObject {
    public void CallFuncObject(boolean result, Object obj);
}
