/* Stand-in for QQ's share SDK (see Tencent): the share's outcome. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
