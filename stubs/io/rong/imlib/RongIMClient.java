/* Replacement for the Rong IM SDK's client (see RongCoreClient): connect, disconnect, logout. */
package io.rong.imlib;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;

public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void connect(String token, ConnectCallback callback) {
        connect(token, 0, callback);
    }

    /** The time limit only matters when the server can't be reached, which can't happen in-process. */
    public static void connect(String token, int timeLimit, ConnectCallback callback) {
        RongCoreClient.status(ConnectionStatus.CONNECTING);
        String suffix = "@" + RongCoreClient.appKey;
        // The real SDK checks tokens with its server and answers later. Here any token made of a
        // non-empty user id followed by "@" and the init key is accepted, and all callbacks run
        // before connect returns.
        if (RongCoreClient.appKey == null || token == null || !token.endsWith(suffix) || token.length() == suffix.length()) {
            RongCoreClient.status(ConnectionStatus.UNCONNECTED);
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        RongCoreClient.currentUserId = token.substring(0, token.length() - suffix.length());
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        RongCoreClient.status(ConnectionStatus.CONNECTED);
        callback.onSuccess(RongCoreClient.currentUserId);
    }

    public void disconnect() {
        RongCoreClient.currentUserId = null;
        RongCoreClient.status(ConnectionStatus.UNCONNECTED);
    }

    public void logout() {
        RongCoreClient.currentUserId = null;
        RongCoreClient.status(ConnectionStatus.SIGN_OUT);
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
