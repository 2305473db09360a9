/*
 * Callback that receives a notification name and its parameters as strings.
 */
package com.garvabex.unityide.unitycall;

public interface CallbackNotification {
    public void CallFuncNotification(String notiName,String notiParams);
}
