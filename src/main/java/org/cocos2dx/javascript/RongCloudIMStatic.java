/*
 * Exposes chat session and chat room operations as static methods that forward their arguments
 * unchanged to the singleton returned by RongCloudIMHelper.getInstance(), so callers that can
 * reach only static methods can drive that helper. No state is kept here.
 */
package org.cocos2dx.javascript;

public class RongCloudIMStatic {
    /**
     * login and connect both take a token but call different helper methods; nothing is checked
     * here, so a null token reaches the helper as is.
     */
    public static void login(String token) {
        RongCloudIMHelper.getInstance().login(token);
    }

    public static void logout() {
        RongCloudIMHelper.getInstance().logout();
    }

    public static void connect(String token) {
        RongCloudIMHelper.getInstance().connect(token);
    }

    public static void disconnect() {
        RongCloudIMHelper.getInstance().disconnect();
    }

    /**
     * defMessageCount is an int here, while the info and history calls below take their count as a
     * String, so callers must match each signature.
     */
    public static void joinChatRoom(String roomId, int defMessageCount) {
        RongCloudIMHelper.getInstance().joinChatRoom(roomId, defMessageCount);
    }

    public static void quitChatRoom(String roomId) {
        RongCloudIMHelper.getInstance().quitChatRoom(roomId);
    }

    public static void getChatRoomInfo(String roomId, String count) {
        RongCloudIMHelper.getInstance().getChatRoomInfo(roomId, count);
    }

    public static void getChatroomHistoryMessages(String roomId, String count) {
        RongCloudIMHelper.getInstance().getChatroomHistoryMessages(roomId, count);
    }

    public static void getChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().getChatRoomEntry(roomId, key);
    }

    public static void getAllChatRoomEntries(String roomId) {
        RongCloudIMHelper.getInstance().getAllChatRoomEntries(roomId);
    }

    /**
     * The set and remove calls map one to one onto the helper's plain and force variants, with
     * each argument forwarded in the same position.
     */
    public static void setChatRoomEntry(String roomId, String value) {
        RongCloudIMHelper.getInstance().setChatRoomEntry(roomId, value);
    }

    public static void forceSetChatRoomEntry(String roomId, String value) {
        RongCloudIMHelper.getInstance().forceSetChatRoomEntry(roomId, value);
    }

    public static void setChatRoomEntries(String roomId, String value) {
        RongCloudIMHelper.getInstance().setChatRoomEntries(roomId, value);
    }

    public static void removeChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().removeChatRoomEntry(roomId, key);
    }

    public static void forceRemoveChatRoomEntry(String roomId, String key) {
        RongCloudIMHelper.getInstance().forceRemoveChatRoomEntry(roomId, key);
    }

    public static void removeChatRoomEntries(String roomId, String key) {
        RongCloudIMHelper.getInstance().removeChatRoomEntries(roomId, key);
    }
}
