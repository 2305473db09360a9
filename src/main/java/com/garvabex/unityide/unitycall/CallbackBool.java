/*
 * Callback that receives a single boolean result through CallFuncBool.
 */
package com.garvabex.unityide.unitycall;

public interface CallbackBool {
    public void CallFuncBool(boolean result);
}
