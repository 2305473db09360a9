/*
 * Replacement for the Rong IM SDK's core client, which is not served and whose servers can't be
 * had: the service runs in this process. init takes the app key; a token is accepted when it is
 * "userId@appKey" for that key (issueToken makes one, as the app's server would).
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongCoreClient {

    static String appKey;
    static String currentUserId;
    private static final List<IRongCoreListener.ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();

    public static void init(Context context, String appKey, InitOption option) {
        RongCoreClient.appKey = appKey;
    }

    public static String issueToken(String userId) {
        return userId + "@" + appKey;
    }

    public static void addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        statusListeners.add(listener);
    }

    public static void removeConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.add(listener);
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.remove(listener);
    }

    static void status(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        for (IRongCoreListener.ConnectionStatusListener listener : statusListeners) {
            listener.onChanged(status);
        }
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    /** Hands a message to the listeners of the user connected here. */
    public static void deliver(Message message, int left) {
        if (currentUserId == null) {
            return;
        }
        for (OnReceiveMessageWrapperListener listener : receiveListeners) {
            listener.onReceivedMessage(message, new ReceivedProfile(left));
        }
    }
}
