/*
 * Replacement for the Rong IM service's chat rooms, run in this process: rooms that users join
 * (members with join times) and quit, their messages by time, and their entries (a key belongs to
 * the member who set it; another member sets or removes it only by force; an auto-delete entry
 * goes when its setter quits). The listeners hear entry updates and removals, joins, a room's
 * destruction and other members coming and going. What only another member or the server does is
 * reached through the server* calls, so that a run can play the other side.
 */
package io.rong.imlib.chatroom.base;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the real SDK, which talks to its server and answers asynchronously, every operation here
 * works on in-memory rooms and fires its callbacks and listeners on the calling thread before
 * returning.
 */
public class RongChatRoomClient {

    private static final RongChatRoomClient sInstance = new RongChatRoomClient();
    private static ChatRoomAdvancedActionListener sActionListener;
    private static ChatRoomMemberActionListener sMemberListener;
    private static final Map<String, Room> rooms = new HashMap<>();
    private static long lastTime;
    private static int lastMessageId;

    private final List<KVStatusListener> kvListeners = new CopyOnWriteArrayList<>();

    private static class Entry {
        String value;
        String owner;
        boolean autoDelete;
    }

    private static class Room {
        final Map<String, Long> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Entry> entries = new LinkedHashMap<>();
    }

    public static RongChatRoomClient getInstance() {
        return sInstance;
    }

    public static void setChatRoomAdvancedActionListener(ChatRoomAdvancedActionListener listener) {
        sActionListener = listener;
    }

    public static void setChatRoomMemberListener(ChatRoomMemberActionListener listener) {
        sMemberListener = listener;
    }

    public void addKVStatusListener(KVStatusListener listener) {
        kvListeners.add(listener);
    }

    public void removeKVStatusListener(KVStatusListener listener) {
        kvListeners.remove(listener);
    }

    /** Times strictly increase, so two events never share a time. */
    private static synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private static String me() {
        return RongCoreClient.getCurrentUserId();
    }

    /** The room the current user is in, or the error that stops the operation. */
    private static Object joinedRoom(String roomId) {
        if (me() == null) return CoreErrorCode.NOT_CONNECTED;
        Room room = rooms.get(roomId);
        if (room == null) return CoreErrorCode.CHATROOM_NOT_EXIST;
        if (!room.members.containsKey(me())) return CoreErrorCode.NOT_IN_CHATROOM;
        return room;
    }

    public void joinChatRoom(String roomId, int defMessageCount, IRongCoreCallback.OperationCallback callback) {
        if (me() == null) {
            callback.onError(CoreErrorCode.NOT_CONNECTED);
            return;
        }
        if (sActionListener != null) sActionListener.onJoining(roomId);
        Room room = rooms.computeIfAbsent(roomId, id -> new Room());
        room.members.put(me(), now());
        callback.onSuccess();
        if (sActionListener != null) sActionListener.onJoined(roomId);
        for (KVStatusListener listener : kvListeners) {
            if (!room.entries.isEmpty()) listener.onChatRoomKVUpdate(roomId, values(room.entries));
            listener.onChatRoomKVSync(roomId);
        }
        // The real SDK takes a defMessageCount of 0 as its default count, but here 0 or less
        // replays no history. With 5 stored messages and a count of 3, from is 2, so the last 3
        // messages are delivered with left values of 2, 1 and 0.
        int from = Math.max(0, room.messages.size() - Math.max(0, defMessageCount));
        for (int i = from; i < room.messages.size(); i++) {
            RongCoreClient.deliver(room.messages.get(i), room.messages.size() - 1 - i);
        }
    }

    public void quitChatRoom(String roomId, IRongCoreCallback.OperationCallback callback) {
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode) {
            callback.onError((CoreErrorCode) found);
            return;
        }
        leave(roomId, (Room) found, me());
        callback.onSuccess();
        if (sActionListener != null) sActionListener.onQuited(roomId);
    }

    private void leave(String roomId, Room room, String userId) {
        room.members.remove(userId);
        Map<String, String> removed = new LinkedHashMap<>();
        room.entries.entrySet().removeIf(e -> {
            boolean gone = e.getValue().autoDelete && e.getValue().owner.equals(userId);
            if (gone) removed.put(e.getKey(), e.getValue().value);
            return gone;
        });
        if (!removed.isEmpty()) kvRemoved(roomId, removed);
    }

    public void getChatRoomInfo(String roomId, int count, ChatRoomInfo.ChatRoomMemberOrder order,
                                IRongCoreCallback.ResultCallback<ChatRoomInfo> callback) {
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode) {
            callback.onError((CoreErrorCode) found);
            return;
        }
        List<ChatRoomMemberInfo> members = new ArrayList<>();
        for (Map.Entry<String, Long> member : ((Room) found).members.entrySet()) {
            members.add(new ChatRoomMemberInfo(member.getKey(), member.getValue()));
        }
        members.sort((a, b) -> Long.compare(a.getJoinTime(), b.getJoinTime()));
        if (order == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) Collections.reverse(members);
        int total = members.size();
        callback.onSuccess(new ChatRoomInfo(new ArrayList<>(members.subList(0, Math.min(Math.max(count, 0), total))), total));
    }

    /**
     * Descending: the messages sent before timestamp (0: the newest), newest first. Ascending: the
     * messages sent after timestamp, oldest first. At most count; syncTime is the last one's time.
     */
    public void getChatroomHistoryMessages(String roomId, long timestamp, int count, IRongCoreEnum.TimestampOrder order,
                                           IRongCoreCallback.IChatRoomHistoryMessageCallback callback) {
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode) {
            callback.onError((CoreErrorCode) found);
            return;
        }
        boolean asc = order == IRongCoreEnum.TimestampOrder.RC_TIMESTAMP_ASC;
        List<Message> page = new ArrayList<>();
        List<Message> all = new ArrayList<>(((Room) found).messages);
        if (!asc) Collections.reverse(all);
        for (Message message : all) {
            if (page.size() >= count) break;
            long time = message.getSentTime();
            if (asc ? time > timestamp : (timestamp == 0 || time < timestamp)) page.add(message);
        }
        callback.onSuccess(page, page.isEmpty() ? 0 : page.get(page.size() - 1).getSentTime());
    }

    public void getChatRoomEntry(String roomId, String key, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode) {
            callback.onError((CoreErrorCode) found);
            return;
        }
        Entry entry = ((Room) found).entries.get(key);
        if (entry == null) {
            callback.onError(CoreErrorCode.KV_KEY_NOT_EXIST);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(key, entry.value);
        callback.onSuccess(map);
    }

    public void getAllChatRoomEntries(String roomId, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode) {
            callback.onError((CoreErrorCode) found);
            return;
        }
        callback.onSuccess(values(((Room) found).entries));
    }

    /**
     * The real SDK sends a notification message into the room when sendNotification is true; here
     * sendNotification and notificationExtra are ignored by both set calls.
     */
    public void setChatRoomEntry(String roomId, String key, String value, boolean sendNotification, boolean autoDelete,
                                 String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        setEntry(roomId, key, value, autoDelete, false, callback);
    }

    public void forceSetChatRoomEntry(String roomId, String key, String value, boolean sendNotification, boolean autoDelete,
                                      String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        setEntry(roomId, key, value, autoDelete, true, callback);
    }

    private void setEntry(String roomId, String key, String value, boolean autoDelete, boolean force,
                          IRongCoreCallback.OperationCallback callback) {
        Map<String, String> one = new HashMap<>();
        one.put(key, value);
        Map<String, CoreErrorCode> failed = setEntries(roomId, one, autoDelete, force);
        if (failed.isEmpty()) callback.onSuccess();
        else callback.onError(failed.values().iterator().next());
    }

    public void setChatRoomEntries(String roomId, Map<String, String> entries, boolean autoDelete, boolean force,
                                   IRongCoreCallback.SetChatRoomKVCallback callback) {
        Map<String, CoreErrorCode> failed = setEntries(roomId, entries, autoDelete, force);
        if (failed.isEmpty()) callback.onSuccess();
        else callback.onError(failed.values().iterator().next(), failed);
    }

    /** Sets what the current user may set; answers the keys it may not, with why. */
    private Map<String, CoreErrorCode> setEntries(String roomId, Map<String, String> entries, boolean autoDelete, boolean force) {
        Map<String, CoreErrorCode> failed = new LinkedHashMap<>();
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode || entries.isEmpty()) {
            CoreErrorCode error = found instanceof CoreErrorCode ? (CoreErrorCode) found : CoreErrorCode.PARAMETER_ERROR;
            for (String key : entries.isEmpty() ? Collections.singleton("") : entries.keySet()) failed.put(key, error);
            return failed;
        }
        Room room = (Room) found;
        Map<String, String> updated = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            Entry entry = room.entries.get(e.getKey());
            if (entry != null && !entry.owner.equals(me()) && !force) {
                failed.put(e.getKey(), CoreErrorCode.KV_NOT_OWNER);
                continue;
            }
            entry = new Entry();
            entry.value = e.getValue();
            entry.owner = me();
            entry.autoDelete = autoDelete;
            room.entries.put(e.getKey(), entry);
            updated.put(e.getKey(), e.getValue());
        }
        if (!updated.isEmpty()) {
            for (KVStatusListener listener : kvListeners) listener.onChatRoomKVUpdate(roomId, updated);
        }
        return failed;
    }

    /**
     * Both remove calls ignore sendNotification and notificationExtra as well, so they send no
     * notification message.
     */
    public void removeChatRoomEntry(String roomId, String key, boolean sendNotification, String notificationExtra,
                                    IRongCoreCallback.OperationCallback callback) {
        removeEntry(roomId, key, false, callback);
    }

    public void forceRemoveChatRoomEntry(String roomId, String key, boolean sendNotification, String notificationExtra,
                                         IRongCoreCallback.OperationCallback callback) {
        removeEntry(roomId, key, true, callback);
    }

    private void removeEntry(String roomId, String key, boolean force, IRongCoreCallback.OperationCallback callback) {
        Map<String, CoreErrorCode> failed = removeEntries(roomId, Collections.singletonList(key), force);
        if (failed.isEmpty()) callback.onSuccess();
        else callback.onError(failed.values().iterator().next());
    }

    public void deleteChatRoomEntries(String roomId, List<String> keys, boolean force,
                                      IRongCoreCallback.SetChatRoomKVCallback callback) {
        Map<String, CoreErrorCode> failed = removeEntries(roomId, keys, force);
        if (failed.isEmpty()) callback.onSuccess();
        else callback.onError(failed.values().iterator().next(), failed);
    }

    private Map<String, CoreErrorCode> removeEntries(String roomId, List<String> keys, boolean force) {
        Map<String, CoreErrorCode> failed = new LinkedHashMap<>();
        Object found = joinedRoom(roomId);
        if (found instanceof CoreErrorCode || keys.isEmpty()) {
            CoreErrorCode error = found instanceof CoreErrorCode ? (CoreErrorCode) found : CoreErrorCode.PARAMETER_ERROR;
            for (String key : keys.isEmpty() ? Collections.singletonList("") : keys) failed.put(key, error);
            return failed;
        }
        Room room = (Room) found;
        Map<String, String> removed = new LinkedHashMap<>();
        for (String key : keys) {
            Entry entry = room.entries.get(key);
            if (entry == null) {
                failed.put(key, CoreErrorCode.KV_KEY_NOT_EXIST);
            } else if (!entry.owner.equals(me()) && !force) {
                failed.put(key, CoreErrorCode.KV_NOT_OWNER);
            } else {
                room.entries.remove(key);
                removed.put(key, entry.value);
            }
        }
        if (!removed.isEmpty()) kvRemoved(roomId, removed);
        return failed;
    }

    private void kvRemoved(String roomId, Map<String, String> removed) {
        for (KVStatusListener listener : kvListeners) listener.onChatRoomKVRemove(roomId, removed);
    }

    private static Map<String, String> values(Map<String, Entry> entries) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, Entry> e : entries.entrySet()) map.put(e.getKey(), e.getValue().value);
        return map;
    }

    /** Another member joins a room (made if missing); the current user, if in it, hears it. */
    public static void serverMemberJoin(String roomId, String userId) {
        Room room = rooms.computeIfAbsent(roomId, id -> new Room());
        room.members.put(userId, now());
        memberChanged(roomId, room, userId, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_JOIN);
    }

    /** Another member quits a room; its auto-delete entries go with it. */
    public static void serverMemberQuit(String roomId, String userId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) return;
        sInstance.leave(roomId, room, userId);
        memberChanged(roomId, room, userId, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_QUIT);
    }

    private static void memberChanged(String roomId, Room room, String userId,
                                      ChatRoomMemberAction.ChatRoomMemberActionType type) {
        if (sMemberListener != null && me() != null && room.members.containsKey(me())) {
            sMemberListener.onMemberChange(Collections.singletonList(new ChatRoomMemberAction(userId, type)), roomId);
        }
    }

    /** A member sends a text message into a room; members connected here receive it. */
    public static Message serverSendTextMessage(String roomId, String senderId, String content, String extra) {
        Room room = rooms.computeIfAbsent(roomId, id -> new Room());
        TextMessage text = TextMessage.obtain(content);
        text.setExtra(extra);
        Message message;
        synchronized (RongChatRoomClient.class) {
            message = new Message(++lastMessageId, roomId, senderId, now(), text);
        }
        room.messages.add(message);
        if (me() != null && room.members.containsKey(me()) && !senderId.equals(me())) {
            RongCoreClient.deliver(message, 0);
        }
        return message;
    }

    /** The server destroys a room; its members hear it. */
    public static void serverDestroyRoom(String roomId) {
        Room room = rooms.remove(roomId);
        if (room != null && sActionListener != null && me() != null && room.members.containsKey(me())) {
            sActionListener.onDestroyed(roomId, IRongCoreEnum.ChatRoomDestroyType.MANUAL);
        }
    }

    public interface KVStatusListener {
        void onChatRoomKVSync(String roomId);

        void onChatRoomKVUpdate(String roomId, Map<String, String> chatRoomKvMap);

        void onChatRoomKVRemove(String roomId, Map<String, String> chatRoomKvMap);
    }

    public interface ChatRoomAdvancedActionListener {
        void onJoining(String roomId);

        void onJoined(String roomId);

        /**
         * Nothing in this stub calls onReset or onError; only onJoining, onJoined, onQuited and
         * onDestroyed are ever fired.
         */
        void onReset(String roomId);

        void onQuited(String roomId);

        void onDestroyed(String roomId, IRongCoreEnum.ChatRoomDestroyType type);

        void onError(String roomId, IRongCoreEnum.CoreErrorCode code);
    }

    public interface ChatRoomMemberActionListener {
        void onMemberChange(List<ChatRoomMemberAction> chatRoomMemberActions, String roomId);
    }
}
