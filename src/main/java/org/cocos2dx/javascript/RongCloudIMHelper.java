/*
 * Bridges a JavaScript layer to the RongCloud IM SDK. Calls arrive as Java methods with room ids
 * and JSON option strings, are parsed, and are forwarded to RongCoreClient, RongIMClient or
 * RongChatRoomClient. Asynchronous results and SDK events come back as a payload of a numeric code
 * and data, pushed into JS under a per-API name through _callbackToJS. Code 0 marks success;
 * otherwise it carries the SDK's error or status value. The required order is init (stores the
 * activity), then login (SDK init and listener registration), then connect. If an option string
 * fails to parse, the stack trace is printed and nothing is sent to JS.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.chatroom.base.RongChatRoomClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared bridge object; all state (activity and listener references) lives on the instance
 * returned by getInstance.
 */
public class RongCloudIMHelper {

    private static RongCloudIMHelper sInstance;
    /**
     * Creates the instance on the first call and returns that same object afterwards, so init,
     * login and later calls all act on one shared activity and one set of listener fields.
     */
    public static RongCloudIMHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RongCloudIMHelper();
        }
        return sInstance;
    }

    /**
     * Null until init runs. login passes it to the SDK as the context, and every JS callback
     * executes its script against it, so init must come before login and before any result
     * arrives.
     */
    private AppActivity mAppActivity;

    /**
     * Kept in a field so logout can remove the exact object that login registered; removal needs
     * the same reference.
     */
    private IRongCoreListener.ConnectionStatusListener mConnectionStatusListener;
    /**
     * Set by _addOnReceiveMessageListener during login and read by _removeOnReceiveMessageListener
     * during logout.
     */
    private OnReceiveMessageWrapperListener mReceiveListener;
    /**
     * Unlike the other two fields, this listener is registered on the RongChatRoomClient instance
     * rather than through a static call.
     */
    private RongChatRoomClient.KVStatusListener mKVStatusListener;

    /**
     * Only stores the activity; it does not touch the SDK. It must run before login, which hands
     * this activity to RongCoreClient.init.
     */
    public void init(AppActivity activity) {
        Log.i("imsdk", "[native] init");
        mAppActivity = activity;
    }

    /**
     * Expects JSON such as {"appKey":"k"}. A missing appKey throws before RongCoreClient.init, so
     * neither the SDK nor any listener is set up and JS gets no result. Push is enabled through
     * the InitOption. Each call builds new listener objects and registers them.
     */
    public void login(String jsonArgs) {
        Log.i("imsdk", "[native] login jsonArgs: " + jsonArgs);
        try {
            JSONObject json = new JSONObject(jsonArgs);
            String appKey = json.getString("appKey");
            InitOption option = new InitOption.Builder()
                    .enablePush(true)
                    .build();
            RongCoreClient.init(mAppActivity, appKey, option);

            // Listeners are registered only after RongCoreClient.init, so the SDK is already
            // initialised when they are added.
            _addConnectionStatusListener();
            _addOnReceiveMessageListener();
            _addChatRoomAdvancedActionListener();
            _addChatRoomMemberListener();
            _addKVStatusListener();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After logging out, removes the three listeners held in fields. The chat room advanced action
     * listener and the member listener were installed with setters, are not held here, and are
     * left in place.
     */
    public void logout() {
        Log.i("imsdk", "[native] logout");
        RongIMClient.getInstance().logout();

        _removeConnectionStatusListener();
        _removeOnReceiveMessageListener();
        _removeKVStatusListener();
    }

    /**
     * Takes {"token":...} with an optional "timeLimit". {"token":"t","timeLimit":5} goes to
     * _connect("t", 5); {"token":"t"} uses the overload without a limit. A missing token throws
     * and nothing is sent to JS.
     */
    public void connect(String jsonArgs) {
        // The arguments carry the connection token, so they are not logged
        Log.i("imsdk", "[native] connect");
        try {
            JSONObject json = new JSONObject(jsonArgs);
            String token = json.getString("token");
            // has() picks the overload; if the key is present but is not a number, getInt throws
            // and no connection is attempted.
            if (json.has("timeLimit")) {
                int timeLimit = json.getInt("timeLimit");
                _connect(token, timeLimit);
            } else {
                _connect(token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing to JS directly. Any resulting status change reaches JS only through the
     * connection status listener, if login registered it.
     */
    public void disconnect() {
        Log.i("imsdk", "[native] disconnect");
        RongIMClient.getInstance().disconnect();
    }

    /**
     * defMessageCount goes straight to the SDK. The result arrives as IMJoinChatRoomResult: code 0
     * with an empty object, or the SDK error value with {"errMsg": message}.
     */
    public void joinChatRoom(String chatRoomId, int defMessageCount) {
        Log.i("imsdk", "[native] 加入聊天室 chatRoomId: " + chatRoomId);
        RongChatRoomClient.getInstance().joinChatRoom(chatRoomId, defMessageCount, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "[native] 加入聊天室返回成功");
                _callbackToJS("IMJoinChatRoomResult", 0,
                        new JSONObject());
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                Log.i("imsdk", "[native] 加入聊天室返回失败");
                _callbackToJS("IMJoinChatRoomResult", coreErrorCode.getValue(),
                        _createErrData(coreErrorCode.getMessage()));
            }
        });
    }

    /**
     * Same reporting as joinChatRoom but under IMQuitChatRoomResult; failures carry the {"errMsg"}
     * object.
     */
    public void quitChatRoom(String chatRoomId) {
        Log.i("imsdk", "[native] 退出聊天室 chatRoomId: " + chatRoomId);
        RongChatRoomClient.getInstance().quitChatRoom(chatRoomId, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                Log.i("imsdk", "[native] 退出聊天室返回成功");
                _callbackToJS("IMQuitChatRoomResult", 0,
                        new JSONObject());
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                Log.i("imsdk", "[native] 退出聊天室返回失败");
                _callbackToJS("IMQuitChatRoomResult", coreErrorCode.getValue(),
                        _createErrData(coreErrorCode.getMessage()));
            }
        });
    }

    /**
     * Options need "count" and "order". Order 1 selects descending member order; 0 or any other
     * value falls back to ascending. For example {"count":10,"order":1} requests ten members,
     * descending.
     */
    public void getChatRoomInfo(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 获取聊天室信息 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            int count = json.getInt("count");
            int orderType = json.getInt("order");
            ChatRoomInfo.ChatRoomMemberOrder order = ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC;
            if (1 == orderType) {
                order = ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC;
            }
            RongChatRoomClient.getInstance().getChatRoomInfo(chatRoomId, count, order, new IRongCoreCallback.ResultCallback<ChatRoomInfo>() {
                @Override
                public void onSuccess(ChatRoomInfo chatRoomInfo) {
                    Log.i("imsdk", "[native] 获取聊天室信息返回成功");
                    try {
                        JSONArray jsonArrUserInfos = new JSONArray();
                        // Each member becomes {"id", "time"}, with the time taken from
                        // getJoinTime; the array keeps the SDK's order.
                        for (ChatRoomMemberInfo memberInfo : chatRoomInfo.getMemberInfo()) {
                            JSONObject json = new JSONObject();
                            json.put("id", memberInfo.getUserId());
                            json.put("time", memberInfo.getJoinTime());
                            jsonArrUserInfos.put(json);
                        }

                        JSONObject json = new JSONObject();
                        // userCount comes from getTotalMemberCount, separately from the length of
                        // the userInfos list built above.
                        json.put("userCount", chatRoomInfo.getTotalMemberCount());
                        json.put("userInfos", jsonArrUserInfos);
                        // If building the JSON throws, the catch below only prints it and JS gets
                        // no IMGetChatRoomInfoResult for this call.
                        _callbackToJS("IMGetChatRoomInfoResult", 0, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                    Log.i("imsdk", "[native] 获取聊天室信息返回失败");
                    // On failure the data is the bare message string, not the {"errMsg"} object
                    // used by join and quit, so JS must handle both shapes.
                    _callbackToJS("IMGetChatRoomInfoResult", coreErrorCode.getValue(), coreErrorCode.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Options need "timestamp", "count" and "order". Here the default is the reverse of
     * getChatRoomInfo: 1 selects ascending by timestamp, and 0 or anything else gives descending.
     */
    public void getChatroomHistoryMessages(String targetId, String jsonOptions) {
        Log.i("imsdk", "[native] 获取聊天室历史消息 targetId: " + targetId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            long timestamp = json.getLong("timestamp");
            int count = json.getInt("count");
            int orderType = json.getInt("order");
            IRongCoreEnum.TimestampOrder order = IRongCoreEnum.TimestampOrder.RC_TIMESTAMP_DESC;
            if (1 == orderType) {
                order = IRongCoreEnum.TimestampOrder.RC_TIMESTAMP_ASC;
            }
            RongChatRoomClient.getInstance().getChatroomHistoryMessages(targetId, timestamp, count, order, new IRongCoreCallback.IChatRoomHistoryMessageCallback() {
                @Override
                public void onSuccess(List<Message> list, long l) {
                    Log.i("imsdk", "[native] 获取聊天室历史消息返回成功");
                    try {
                        // Collects one JSON object per returned message, in the order the SDK
                        // returned them.
                        JSONArray jsonArrList = new JSONArray();
                        for (Message message : list) {
                            // Each message is rebuilt as JSON from its toString text. The first
                            // "Message" is dropped and each "=" that follows a quoted key becomes
                            // ":"; one inside a value (there a quote is escaped) stays. If any one
                            // message fails to parse, the catch ends this callback and JS receives
                            // no IMGetChatroomHistoryResult.
                            String strMsg = message.toString().replaceFirst("Message", "").replaceAll("(?<!\\\\)\"=", "\":");
                            jsonArrList.put(new JSONObject(strMsg));
                        }

                        JSONObject json = new JSONObject();
                        json.put("list", jsonArrList);
                        // hasMore is a size check against the requested count. With count 20, a
                        // page of 20 gives true and a page of 12 gives false; the SDK's own long
                        // argument is not consulted.
                        json.put("hasMore", list.size() >= count);
                        _callbackToJS("IMGetChatroomHistoryResult", 0, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                    Log.i("imsdk", "[native] 获取聊天室历史消息返回失败");
                    // Error data is the plain message string, as in the other entry and history
                    // APIs.
                    _callbackToJS("IMGetChatroomHistoryResult",
                            coreErrorCode.getValue(), coreErrorCode.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one key of the room's key/value entries and reports it as IMGetChatRoomEntryResult.
     */
    public void getChatRoomEntry(String chatRoomId, String key) {
        Log.i("imsdk", "[native] 获取单个属性 chatRoomId: " + chatRoomId + " key: " + key);
        RongChatRoomClient.getInstance().getChatRoomEntry(chatRoomId, key, new IRongCoreCallback.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                Log.i("imsdk", "[native] 获取单个属性返回成功");
                // The returned map becomes a JSON object whose names are the entry keys, e.g.
                // {"score":"12"}.
                JSONObject json = new JSONObject(map);
                _callbackToJS("IMGetChatRoomEntryResult", 0, json);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                Log.i("imsdk", "[native] 获取单个属性返回失败");
                _callbackToJS("IMGetChatRoomEntryResult",
                        coreErrorCode.getValue(), coreErrorCode.getMessage());
            }
        });
    }

    /**
     * Same conversion as getChatRoomEntry, but for every entry of the room, reported as
     * IMGetAllChatRoomEntriesResult.
     */
    public void getAllChatRoomEntries(String chatRoomId) {
        Log.i("imsdk", "[native] 获取所有属性 chatRoomId: " + chatRoomId);
        RongChatRoomClient.getInstance().getAllChatRoomEntries(chatRoomId, new IRongCoreCallback.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                Log.i("imsdk", "[native] 获取所有属性返回成功");
                JSONObject json = new JSONObject(map);
                _callbackToJS("IMGetAllChatRoomEntriesResult", 0, json);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                Log.i("imsdk", "[native] 获取所有属性返回失败");
                _callbackToJS("IMGetAllChatRoomEntriesResult",
                        coreErrorCode.getValue(), coreErrorCode.getMessage());
            }
        });
    }

    /**
     * All five options (key, value, isSendNotification, isAutoDelete, notificationExtra) must be
     * present; if one is missing, getString or getBoolean throws and the SDK call never happens.
     */
    public void setChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 设置单个属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            String key = json.getString("key");
            String value = json.getString("value");
            boolean isSendNotification = json.getBoolean("isSendNotification");
            boolean isAutoDelete = json.getBoolean("isAutoDelete");
            String notificationExtra = json.getString("notificationExtra");
            RongChatRoomClient.getInstance().setChatRoomEntry(chatRoomId, key, value, isSendNotification,
                    isAutoDelete, notificationExtra, new IRongCoreCallback.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("imsdk", "[native] 设置单个属性返回成功");
                            _callbackToJS("IMSetChatRoomEntryResult", 0,
                                    new JSONObject());
                        }

                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                            Log.i("imsdk", "[native] 设置单个属性返回失败");
                            _callbackToJS("IMSetChatRoomEntryResult", coreErrorCode.getValue(),
                                    coreErrorCode.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same five options as setChatRoomEntry but calls forceSetChatRoomEntry, and reports
     * under IMForceSetChatRoomEntryResult.
     */
    public void forceSetChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 强制设置单个属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            String key = json.getString("key");
            String value = json.getString("value");
            boolean isSendNotification = json.getBoolean("isSendNotification");
            boolean isAutoDelete = json.getBoolean("isAutoDelete");
            String notificationExtra = json.getString("notificationExtra");
            RongChatRoomClient.getInstance().forceSetChatRoomEntry(chatRoomId, key, value, isSendNotification,
                    isAutoDelete, notificationExtra, new IRongCoreCallback.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("imsdk", "[native] 强制设置单个属性返回成功");
                            _callbackToJS("IMForceSetChatRoomEntryResult", 0,
                                    new JSONObject());
                        }

                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                            Log.i("imsdk", "[native] 强制设置单个属性返回失败");
                            _callbackToJS("IMForceSetChatRoomEntryResult", coreErrorCode.getValue(),
                                    coreErrorCode.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Options need "isAutoDelete", "isForce" and "entries", an array of {"key","value"} objects.
     * An empty array sends an empty map to the SDK.
     */
    public void setChatRoomEntries(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 批量设置属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            boolean isAutoDelete = json.getBoolean("isAutoDelete");
            boolean isForce = json.getBoolean("isForce");
            JSONArray jsonArrEntries = json.getJSONArray("entries");
            Map<String, String> entries = new HashMap<>();
            // Entries go into a HashMap, so a repeated key keeps its last value:
            // [{"key":"a","value":"1"},{"key":"a","value":"2"}] sends a=2. The SDK gets no
            // ordering from the map.
            for (int i = 0; i < jsonArrEntries.length(); i++) {
                JSONObject entry = jsonArrEntries.getJSONObject(i);
                entries.put(entry.getString("key"), entry.getString("value"));
            }
            RongChatRoomClient.getInstance().setChatRoomEntries(chatRoomId, entries, isAutoDelete, isForce,
                    new IRongCoreCallback.SetChatRoomKVCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("imsdk", "[native] 批量设置属性返回成功");
                            _callbackToJS("IMSetChatRoomEntriesResult", 0,
                                    new JSONObject());
                        }

                        // The per-key error map is not forwarded; JS receives only the overall
                        // code and message string.
                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode,
                                            Map<String, IRongCoreEnum.CoreErrorCode> map) {
                            Log.i("imsdk", "[native] 批量设置属性返回失败");
                            _callbackToJS("IMSetChatRoomEntriesResult", coreErrorCode.getValue(),
                                    coreErrorCode.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Options need "key", "isSendNotification" and "notificationExtra"; no value is needed to
     * remove an entry.
     */
    public void removeChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 删除单个属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            String key = json.getString("key");
            boolean isSendNotification = json.getBoolean("isSendNotification");
            String notificationExtra = json.getString("notificationExtra");
            RongChatRoomClient.getInstance().removeChatRoomEntry(chatRoomId, key,
                    isSendNotification, notificationExtra, new IRongCoreCallback.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("imsdk", "[native] 删除单个属性返回成功");
                            _callbackToJS("IMRemoveChatRoomEntryResult", 0,
                                    new JSONObject());
                        }

                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                            Log.i("imsdk", "[native] 删除单个属性返回失败");
                            _callbackToJS("IMRemoveChatRoomEntryResult", coreErrorCode.getValue(),
                                    coreErrorCode.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same options as removeChatRoomEntry, sent to forceRemoveChatRoomEntry and reported as
     * IMForceRemoveChatRoomEntryResult.
     */
    public void forceRemoveChatRoomEntry(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 强制删除 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            String key = json.getString("key");
            boolean isSendNotification = json.getBoolean("isSendNotification");
            String notificationExtra = json.getString("notificationExtra");
            RongChatRoomClient.getInstance().forceRemoveChatRoomEntry(chatRoomId, key,
                    isSendNotification, notificationExtra, new IRongCoreCallback.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("imsdk", "[native] 强制删除返回成功");
                            _callbackToJS("IMForceRemoveChatRoomEntryResult", 0,
                                    new JSONObject());
                        }

                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                            Log.i("imsdk", "[native] 强制删除返回失败");
                            _callbackToJS("IMForceRemoveChatRoomEntryResult", coreErrorCode.getValue(),
                                    coreErrorCode.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here "entries" is an array of plain key strings, e.g. ["a","b"], unlike the key/value
     * objects that setChatRoomEntries reads. Keys go into a list, so duplicates are passed on as
     * given.
     */
    public void removeChatRoomEntries(String chatRoomId, String jsonOptions) {
        Log.i("imsdk", "[native] 批量删除属性 chatRoomId: " + chatRoomId + " jsonOptions: " + jsonOptions);
        try {
            JSONObject json = new JSONObject(jsonOptions);
            boolean isForce = json.getBoolean("isForce");
            JSONArray jsonArrEntries = json.getJSONArray("entries");
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < jsonArrEntries.length(); i++) {
                keys.add(jsonArrEntries.getString(i));
            }
            // The JS-facing name is remove, but the SDK call is deleteChatRoomEntries; the result
            // is still reported as IMRemoveChatRoomEntriesResult.
            RongChatRoomClient.getInstance().deleteChatRoomEntries(chatRoomId, keys, isForce,
                    new IRongCoreCallback.SetChatRoomKVCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("imsdk", "[native] 批量删除属性返回成功");
                            _callbackToJS("IMRemoveChatRoomEntriesResult", 0,
                                    new JSONObject());
                        }

                        // As in setChatRoomEntries, the per-key failures in the map are not
                        // forwarded to JS.
                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode,
                                            Map<String, IRongCoreEnum.CoreErrorCode> map) {
                            Log.i("imsdk", "[native] 批量删除属性返回失败");
                            _callbackToJS("IMRemoveChatRoomEntriesResult", coreErrorCode.getValue(),
                                    coreErrorCode.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects with a time limit taken from the caller. Only onSuccess and onError reach JS, both
     * under IMConnectResult. The userId from the SDK is not forwarded, so success data is always
     * an empty object.
     */
    private void _connect(String token, int timeLimit) {
        RongIMClient.connect(token, timeLimit, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                // The database open status is only logged; neither outcome is reported to JS or
                // changes the connection flow.
                if (RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(databaseOpenStatus)) {
                    Log.i("imsdk", "[native] 本地数据库打开，跳转到会话列表页面");
                } else {// 数据库打开失败
                    Log.i("imsdk", "[native] 数据库打开失败，可以弹出 toast 提示");
                }
            }

            @Override
            public void onSuccess(String userId) {
                Log.i("imsdk", "[native] 连接成功，如果 onDatabaseOpened() 时没有页面跳转，也可在此时进行跳转");
                _callbackToJS("IMConnectResult", 0, new JSONObject());
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                Log.i("imsdk", "[native] 连接失败，errorCode: " + errorCode.getValue());
                // The code carries the SDK's connection error value, while errMsg holds fixed text
                // rather than a description of the error, so JS has to act on the code.
                _callbackToJS("IMConnectResult", errorCode.getValue(), _createErrData("JS层根据错误码做业务处理"));
            }
        });
    }

    /**
     * Same callbacks as the time-limited overload, except a failure is not logged here before it
     * is reported to JS.
     */
    private void _connect(String token) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                if (RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS.equals(databaseOpenStatus)) {
                    Log.i("imsdk", "[native] 本地数据库打开，跳转到会话列表页面");
                } else {// 数据库打开失败
                    Log.i("imsdk", "[native] 数据库打开失败，可以弹出 toast 提示");
                }
            }

            @Override
            public void onSuccess(String userId) {
                Log.i("imsdk", "[native] 连接成功，如果 onDatabaseOpened() 时没有页面跳转，也可在此时进行跳转");
                _callbackToJS("IMConnectResult", 0, new JSONObject());
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                _callbackToJS("IMConnectResult", errorCode.getValue(), _createErrData("JS层根据错误码做业务处理"));
            }
        });
    }

    /**
     * Each status change goes to JS as IMConnectEvents. Unlike result callbacks, the code is the
     * status value itself and the data is its message string, so code 0 here means the status
     * whose value is 0.
     */
    private void _addConnectionStatusListener() {
        mConnectionStatusListener = new IRongCoreListener.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                Log.i("imsdk", "[native][listener] 连接状态改变 " + status.getMessage());
                _callbackToJS("IMConnectEvents", status.getValue(), status.getMessage());
            }
        };
        RongCoreClient.addConnectionStatusListener(mConnectionStatusListener);
    }

    /**
     * The null check lets logout run before login without passing null to the SDK; the field keeps
     * its reference after removal.
     */
    private void _removeConnectionStatusListener() {
        if (mConnectionStatusListener != null) {
            RongCoreClient.removeConnectionStatusListener(mConnectionStatusListener);
        }
    }

    /**
     * Only TextMessage content is handled; any other content type is skipped without a log beyond
     * the first line or any JS event.
     */
    private void _addOnReceiveMessageListener() {
        mReceiveListener = new OnReceiveMessageWrapperListener() {
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                Log.i("imsdk", "[native][listener] 接收到聊天消息 " + message.toString());
                try {
                    MessageContent messageContent = message.getContent();
                    if (messageContent instanceof TextMessage) {
                        String content = ((TextMessage)messageContent).getContent();
                        String extra = ((TextMessage)messageContent).getExtra();

                        // Both content and extra must be JSON object text. If either was never
                        // set or fails to parse, the message is dropped without reaching
                        // LoganHelper or JS.
                        if (content == null || extra == null) return;
                        // Parsing both strings before building the event means a malformed content
                        // or extra string throws into the catch, and nothing is forwarded.
                        JSONObject jsonContent = new JSONObject(content);
                        JSONObject jsonExtra = new JSONObject(extra);

                        JSONObject json = new JSONObject();
                        json.put("content", jsonContent);
                        json.put("extra", jsonExtra);
                        // LoganHelper receives the raw strings, and only after both have parsed,
                        // then JS receives the parsed objects as {"content", "extra"} under
                        // IMReceiveMessages.
                        LoganHelper.getInstance().onReceivedMessage(content, extra);
                        _callbackToJS("IMReceiveMessages", 0, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        RongCoreClient.addOnReceiveMessageListener(mReceiveListener);
    }

    private void _removeOnReceiveMessageListener() {
        if (mReceiveListener != null) {
            RongCoreClient.removeOnReceiveMessageListener(mReceiveListener);
        }
    }

    /**
     * Only onJoined and onDestroyed reach JS; joining, reset, quit and error events are only
     * logged. This is a setter, so a later call replaces the listener rather than adding another.
     */
    private void _addChatRoomAdvancedActionListener() {
        RongChatRoomClient.setChatRoomAdvancedActionListener(new RongChatRoomClient.ChatRoomAdvancedActionListener() {
            @Override
            public void onJoining(String chatRoomId) {
                Log.i("imsdk", "[native][listener] 正在加入聊天室 chatRoomId: " + chatRoomId);
            }

            @Override
            public void onJoined(String chatRoomId) {
                Log.i("imsdk", "[native][listener] 成功加入聊天室 chatRoomId: " + chatRoomId);
                try {
                    JSONObject json = new JSONObject();
                    json.put("chatroomId", chatRoomId);
                    // A completed join is sent as IMRejoinedRoom with {"chatroomId"}; this fires
                    // independently of the IMJoinChatRoomResult sent by joinChatRoom's callback.
                    _callbackToJS("IMRejoinedRoom", 0, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReset(String chatRoomId) {
                Log.i("imsdk", "[native][listener] 重置聊天室 chatRoomId: " + chatRoomId);
            }

            @Override
            public void onQuited(String chatRoomId) {
                Log.i("imsdk", "[native][listener] 退出聊天室 chatRoomId: " + chatRoomId);
            }

            @Override
            public void onDestroyed(String chatRoomId, IRongCoreEnum.ChatRoomDestroyType type) {
                Log.i("imsdk", "[native][listener] 销毁聊天室 chatRoomId: " + chatRoomId);
                try {
                    JSONObject json = new JSONObject();
                    json.put("chatroomId", chatRoomId);
                    // The destroy type is flattened to its numeric type and message, so JS gets
                    // {"chatroomId","type","message"} under IMChatroomDestroyed.
                    json.put("type", type.getType());
                    json.put("message", type.getMessage());
                    _callbackToJS("IMChatroomDestroyed", 0, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String chatRoomId, IRongCoreEnum.CoreErrorCode coreErrorCode) {
                Log.i("imsdk", "[native][listener] 聊天室操作异常 chatRoomId: " + chatRoomId);
            }
        });
    }

    /**
     * Member joins and exits are batched per room: each action becomes {"userId","changeType"}
     * with the action's numeric value, all sent together as IMUserChange with the room id.
     */
    private void _addChatRoomMemberListener() {
        RongChatRoomClient.setChatRoomMemberListener(new RongChatRoomClient.ChatRoomMemberActionListener() {
            @Override
            public void onMemberChange(List<ChatRoomMemberAction> chatroomMemberActionList, String chatRoomId) {
                Log.i("imsdk", "[native][listener] 用户加入/退出 chatRoomId: " + chatRoomId);
                try {
                    JSONArray jsonArrUsers = new JSONArray();
                    for (ChatRoomMemberAction action : chatroomMemberActionList) {
                        JSONObject json = new JSONObject();
                        json.put("userId", action.getUserId());
                        json.put("changeType", action.getChatRoomMemberAction().getValue());
                        jsonArrUsers.put(json);
                    }

                    JSONObject json = new JSONObject();
                    json.put("chatroomId", chatRoomId);
                    json.put("users", jsonArrUsers);
                    _callbackToJS("IMUserChange", 0, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entry updates and removals go to JS under one event name, IMUpdatedEntries, told apart only
     * by "type": 1 for update, 2 for remove. The sync-complete callback is only logged.
     */
    private void _addKVStatusListener() {
        mKVStatusListener = new RongChatRoomClient.KVStatusListener() {
            @Override
            public void onChatRoomKVSync(String chatRoomId) {
                Log.i("imsdk", "[native][listener] 属性列表同步完成 chatRoomId: " + chatRoomId);
            }

            @Override
            public void onChatRoomKVUpdate(String chatRoomId, Map<String, String> map) {
                Log.i("imsdk", "[native][listener] 更新属性 chatRoomId: " + chatRoomId);
                try {
                    JSONArray jsonArrEntries = new JSONArray();
                    // One JSON object per changed key; the map's iteration order decides the array
                    // order, and an empty map sends an empty array.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        JSONObject json = new JSONObject();
                        json.put("key", entry.getKey());
                        json.put("value", entry.getValue());
                        // The timestamp is always sent as an empty string; no time is taken from
                        // the SDK here.
                        json.put("timestamp", "");
                        json.put("chatroomId", chatRoomId);
                        json.put("type", 1);
                        jsonArrEntries.put(json);
                    }
                    _callbackToJS("IMUpdatedEntries", 0, jsonArrEntries);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChatRoomKVRemove(String chatRoomId, Map<String, String> map) {
                Log.i("imsdk", "[native][listener] 删除属性 chatRoomId: " + chatRoomId);
                try {
                    JSONArray jsonArrEntries = new JSONArray();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        JSONObject json = new JSONObject();
                        json.put("key", entry.getKey());
                        json.put("value", entry.getValue());
                        // Removals carry the same fields as updates, including the value from the
                        // SDK map, so JS can reuse one handler keyed on "type".
                        json.put("timestamp", "");
                        json.put("chatroomId", chatRoomId);
                        json.put("type", 2);
                        jsonArrEntries.put(json);
                    }
                    _callbackToJS("IMUpdatedEntries", 0, jsonArrEntries);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        RongChatRoomClient.getInstance().addKVStatusListener(mKVStatusListener);
    }

    /**
     * Same null guard as the other removers, so logout before login does not pass null to the SDK.
     */
    private void _removeKVStatusListener() {
        if (mKVStatusListener != null) {
            RongChatRoomClient.getInstance().removeKVStatusListener(mKVStatusListener);
        }
    }

    /**
     * Wraps a message as {"errMsg": msg} for the join, quit and connect failure callbacks. If
     * building it throws, null is returned and passed on as the data.
     */
    private Object _createErrData(String errMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("errMsg", errMsg);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the payload {"code": eventCode, "data": eventData}; data may be a JSONObject,
     * JSONArray, String or null. For example a failed join sends {"code":<error
     * value>,"data":{"errMsg":"..."}}. With org.json, putting a null value removes the name, so a
     * null eventData leaves "data" out of the payload.
     */
    private void _callbackToJS(String apiName, int eventCode, Object eventData) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", eventCode);
            json.put("data", eventData);
            // JSInterfaceUtil turns apiName and the payload into script text, which then runs
            // against mAppActivity; a null activity from skipping init reaches that call
            // unchanged.
            String script = JSInterfaceUtil.addArgsForObject(
                    JSInterfaceUtil.createScript(apiName), json);
            JSInterfaceUtil.executeJSScript(mAppActivity, script);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
