/*
 * Exercises the chat room bridge in RongCloudIMStatic, with RongChatRoomClient's server methods
 * letting a test play the server side (member joins, messages, room destruction). Each bridge call
 * answers by evaluating a script guarded by if(window["API"]) whose argument is Base64 JSON.
 * answers, answer and last find and decode those scripts in the order they were evaluated. signIn
 * gives each test its own room on first use, so several users can share it across disconnects.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.chatroom.base.RongChatRoomClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ChatRoomTest extends AppTest {

    /**
     * Static so that each test, which gets a fresh instance, still draws a new room number.
     */
    private static int room;
    private String roomId;

    /**
     * Logging out after each test keeps the connection and listeners from carrying into the next
     * one; the log server property is JVM-wide and is cleared too.
     */
    @After
    public void leave() {
        RongCloudIMStatic.logout();
        System.clearProperty("logan.server");
    }

    /** Every answer to the script named api so far, decoded. */
    private static List<String> answers(String api) {
        return scripts("if(window[\"" + api + "\"])");
    }

    private static JSONObject answer(String api, int n) throws Exception {
        String script = awaitScript("if(window[\"" + api + "\"])", n);
        // The payload lies between the first (" and the last "); and is decoded as NO_WRAP Base64
        // into UTF-8 JSON.
        String data = script.substring(script.indexOf("(\"") + 2, script.lastIndexOf("\");"));
        return new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    /**
     * Waits 10 ms so pending answers land, then decodes the most recent one; fails when the API
     * was never answered.
     */
    private static JSONObject last(String api) throws Exception {
        EngineThread.waitMs(10);
        int count = answers(api).size();
        assertTrue(api + " was not answered", count > 0);
        return answer(api, count - 1);
    }

    private void signIn(String user) throws Exception {
        // The first sign-in of a test picks the room and logs in with the app key; later calls
        // only reconnect as another user and join the same room, which lets the entry test switch
        // users.
        if (roomId == null) {
            roomId = "room-" + (++room);
            RongCloudIMStatic.login("{\"appKey\":\"key-1\"}");
        }
        RongCloudIMStatic.connect("{\"token\":\"" + RongCoreClient.issueToken(user) + "\"}");
        RongCloudIMStatic.joinChatRoom(roomId, 5);
        EngineThread.waitMs(10);
    }

    /**
     * Builds a one-entry request; key and value go in unescaped, so they must not contain quotes.
     */
    private static String entry(String key, String value, boolean autoDelete) {
        return "{\"key\":\"" + key + "\",\"value\":\"" + value + "\",\"isSendNotification\":false,\"isAutoDelete\":"
                + autoDelete + ",\"notificationExtra\":\"\"}";
    }

    @Test
    public void connectsJoinsAndQuitsRooms() throws Exception {
        RongCloudIMStatic.login("{\"appKey\":\"key-1\"}");
        // A token issued under another app key is expected to fail with code 31004 instead of
        // connecting.
        RongCloudIMStatic.connect("{\"token\":\"alice@other-key\"}");
        assertEquals(31004, answer("IMConnectResult", 0).getInt("code"));
        RongCloudIMStatic.connect("{\"token\":\"" + RongCoreClient.issueToken("alice") + "\",\"timeLimit\":5}");
        assertEquals(0, answer("IMConnectResult", 1).getInt("code"));
        assertEquals(0, last("IMConnectEvents").getInt("code"));
        // Malformed JSON gets no answer at all, so the result count stays at two.
        RongCloudIMStatic.connect("{\"token\":");
        EngineThread.waitMs(10);
        assertEquals(2, answers("IMConnectResult").size());

        // A join is expected to answer with code 0 and also send IMRejoinedRoom for that room.
        RongCloudIMStatic.joinChatRoom("lobby", 0);
        assertEquals(0, answer("IMJoinChatRoomResult", 0).getInt("code"));
        assertEquals("lobby", last("IMRejoinedRoom").getJSONObject("data").getString("chatroomId"));
        RongChatRoomClient.serverMemberJoin("lobby", "bob");
        JSONObject change = last("IMUserChange").getJSONObject("data");
        assertEquals("bob", change.getJSONArray("users").getJSONObject(0).getString("userId"));
        assertEquals(1, change.getJSONArray("users").getJSONObject(0).getInt("changeType"));

        RongCloudIMStatic.getChatRoomInfo("lobby", "{\"count\":1,\"order\":0}");
        JSONObject info = answer("IMGetChatRoomInfoResult", 0).getJSONObject("data");
        // userCount is 2, alice and bob, while count 1 limits userInfos to one entry; order 0
        // lists the earliest joiner first and order 1 the newest.
        assertEquals(2, info.getInt("userCount"));
        assertEquals("alice", info.getJSONArray("userInfos").getJSONObject(0).getString("id"));
        assertEquals(1, info.getJSONArray("userInfos").length());
        RongCloudIMStatic.getChatRoomInfo("lobby", "{\"count\":5,\"order\":1}");
        JSONArray newestFirst = answer("IMGetChatRoomInfoResult", 1).getJSONObject("data").getJSONArray("userInfos");
        assertEquals("bob", newestFirst.getJSONObject(0).getString("id"));
        assertTrue(newestFirst.getJSONObject(0).getLong("time") > newestFirst.getJSONObject(1).getLong("time"));

        RongCloudIMStatic.quitChatRoom("lobby");
        assertEquals(0, answer("IMQuitChatRoomResult", 0).getInt("code"));
        // Quitting a room already left is refused with a nonzero code and an errMsg.
        RongCloudIMStatic.quitChatRoom("lobby");
        JSONObject refused = answer("IMQuitChatRoomResult", 1);
        assertNotEquals(0, refused.getInt("code"));
        assertTrue(refused.getJSONObject("data").has("errMsg"));

        // This client has already quit, so the room's destruction is expected to send no
        // IMChatroomDestroyed.
        RongChatRoomClient.serverMemberJoin("lobby", "carol");
        RongChatRoomClient.serverDestroyRoom("lobby");
        EngineThread.waitMs(10);
        assertEquals(0, answers("IMChatroomDestroyed").size());
        // Disconnecting is reported as event code 2 and logging out as code 12.
        RongCloudIMStatic.disconnect();
        assertEquals(2, last("IMConnectEvents").getInt("code"));

        // Logging out takes the listeners away: a later connection is answered, but not followed.
        RongCloudIMStatic.logout();
        assertEquals(12, last("IMConnectEvents").getInt("code"));
        int events = answers("IMConnectEvents").size();
        RongCloudIMStatic.connect("{\"token\":\"" + RongCoreClient.issueToken("alice") + "\"}");
        assertEquals(0, answer("IMConnectResult", 2).getInt("code"));
        EngineThread.waitMs(10);
        assertEquals(events, answers("IMConnectEvents").size());
    }

    @Test
    public void messagesArriveAndHistoryPages() throws Exception {
        signIn("alice");
        // Three valid messages carrying seq 1 to 3.
        for (int i = 1; i <= 3; i++) {
            RongChatRoomClient.serverSendTextMessage(roomId, "bob", "{\"move\":" + i + "}", "{\"seq\":" + i + "}");
        }
        // A message without extra is dropped, as is one whose content is no JSON.
        RongChatRoomClient.serverSendTextMessage(roomId, "bob", "{\"move\":4}", null);
        RongChatRoomClient.serverSendTextMessage(roomId, "bob", "plain = text", "{}");
        // Index 2 is the third answer; the two dropped messages would have been the fourth and
        // fifth, so the count stays at three.
        JSONObject received = answer("IMReceiveMessages", 2).getJSONObject("data");
        assertEquals(3, received.getJSONObject("content").getInt("move"));
        assertEquals(3, received.getJSONObject("extra").getInt("seq"));
        EngineThread.waitMs(10);
        assertEquals(3, answers("IMReceiveMessages").size());

        // History holds all five messages, including the two not delivered. Order 0 with count 2
        // starts from the newest and reports hasMore, and order 1 with count 10 returns all five,
        // oldest first.
        RongCloudIMStatic.getChatroomHistoryMessages(roomId, "{\"timestamp\":0,\"count\":2,\"order\":0}");
        JSONObject page = answer("IMGetChatroomHistoryResult", 0).getJSONObject("data");
        assertTrue(page.getBoolean("hasMore"));
        assertEquals("plain = text", page.getJSONArray("list").getJSONObject(0).getJSONObject("content").getString("content"));
        RongCloudIMStatic.getChatroomHistoryMessages(roomId, "{\"timestamp\":0,\"count\":10,\"order\":1}");
        JSONObject all = answer("IMGetChatroomHistoryResult", 1).getJSONObject("data");
        assertFalse(all.getBoolean("hasMore"));
        assertEquals(5, all.getJSONArray("list").length());
        JSONObject oldest = all.getJSONArray("list").getJSONObject(0);
        assertEquals("bob", oldest.getString("senderUserId"));
        assertEquals("{\"move\":1}", oldest.getJSONObject("content").getString("content"));
        // A request without a timestamp gets no answer.
        RongCloudIMStatic.getChatroomHistoryMessages(roomId, "{\"count\":10,\"order\":1}");
        EngineThread.waitMs(10);
        assertEquals(2, answers("IMGetChatroomHistoryResult").size());

        RongChatRoomClient.serverDestroyRoom(roomId);
        JSONObject destroyed = last("IMChatroomDestroyed").getJSONObject("data");
        assertEquals(roomId, destroyed.getString("chatroomId"));
        assertEquals(0, destroyed.getInt("type"));
        assertTrue(destroyed.has("message"));
    }

    @Test
    public void aCaptureLogCommandSendsThatDaysLog() throws Exception {
        System.setProperty("logan.server", Storage.url() + "/logan");
        AppActivity.initSdks();
        AppActivity.cocosLogan("before the command");
        signIn("alice");
        // A CMD message whose Base64 msgBody asks for capture_log is expected to lead to an upload
        // of today's log, with the file name carrying the task id.
        String command = "{\"contentType\":\"CMD\",\"cmdMsg\":{\"type\":\"capture_log\"},\"extra\":{\"taskId\":\"task-77\",\"fileDate\":\"0\"}}";
        String body = Base64.encodeToString(command.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        RongChatRoomClient.serverSendTextMessage(roomId, "ops", "{\"msgBody\":\"" + body + "\"}", "{}");
        awaitScript("if(window[\"IMReceiveMessages\"])");
        File[] sent = null;
        // The upload happens asynchronously, so this polls up to 300 times at 10 ms.
        for (int i = 0; i < 300 && (sent == null || sent.length == 0); i++) {
            EngineThread.waitMs(10);
            sent = new File(Storage.root, "logan").listFiles((dir, name) -> name.contains("task-77"));
        }
        assertEquals(1, sent.length);
    }

    @Test
    public void entriesBelongToTheirSetter() throws Exception {
        signIn("bob");
        // Bob sets seat1 without auto delete, and the update notice reports type 1 for a set.
        RongCloudIMStatic.setChatRoomEntry(roomId, entry("seat1", "bob", false));
        assertEquals(0, answer("IMSetChatRoomEntryResult", 0).getInt("code"));
        JSONObject update = last("IMUpdatedEntries").getJSONArray("data").getJSONObject(0);
        assertEquals("seat1", update.getString("key"));
        assertEquals(1, update.getInt("type"));
        RongCloudIMStatic.disconnect();

        signIn("alice");
        // Without force, alice can neither overwrite nor remove bob's entry; the forced set takes
        // it over.
        RongCloudIMStatic.setChatRoomEntry(roomId, entry("seat1", "alice", false));
        assertNotEquals(0, answer("IMSetChatRoomEntryResult", 1).getInt("code"));
        RongCloudIMStatic.removeChatRoomEntry(roomId, "{\"key\":\"seat1\",\"isSendNotification\":false,\"notificationExtra\":\"\"}");
        assertNotEquals(0, answer("IMRemoveChatRoomEntryResult", 0).getInt("code"));
        RongCloudIMStatic.forceSetChatRoomEntry(roomId, entry("seat1", "alice", false));
        assertEquals(0, answer("IMForceSetChatRoomEntryResult", 0).getInt("code"));
        RongCloudIMStatic.getChatRoomEntry(roomId, "seat1");
        assertEquals("alice", answer("IMGetChatRoomEntryResult", 0).getJSONObject("data").getString("seat1"));

        // Two auto-delete entries set by alice plus seat1 make the three entries counted below.
        RongCloudIMStatic.setChatRoomEntries(roomId, "{\"isAutoDelete\":true,\"isForce\":false,\"entries\":"
                + "[{\"key\":\"stone\",\"value\":\"b\"},{\"key\":\"clock\",\"value\":\"30\"}]}");
        assertEquals(0, answer("IMSetChatRoomEntriesResult", 0).getInt("code"));
        RongCloudIMStatic.getAllChatRoomEntries(roomId);
        JSONObject entries = answer("IMGetAllChatRoomEntriesResult", 0).getJSONObject("data");
        assertEquals(3, entries.length());
        assertEquals("30", entries.getString("clock"));

        // A removal is reported with type 2 in the update notice.
        RongCloudIMStatic.removeChatRoomEntries(roomId, "{\"isForce\":false,\"entries\":[\"clock\"]}");
        assertEquals(0, answer("IMRemoveChatRoomEntriesResult", 0).getInt("code"));
        JSONObject removal = last("IMUpdatedEntries").getJSONArray("data").getJSONObject(0);
        assertEquals("clock", removal.getString("key"));
        assertEquals(2, removal.getInt("type"));
        RongCloudIMStatic.forceRemoveChatRoomEntry(roomId, "{\"key\":\"seat1\",\"isSendNotification\":false,\"notificationExtra\":\"\"}");
        assertEquals(0, answer("IMForceRemoveChatRoomEntryResult", 0).getInt("code"));
        // An entry request without a value gets no answer, so the set result count stays at two.
        RongCloudIMStatic.setChatRoomEntry(roomId, "{\"key\":\"seat2\"}");
        EngineThread.waitMs(10);
        assertEquals(2, answers("IMSetChatRoomEntryResult").size());

        // Alice's auto-delete entry goes when she quits.
        RongCloudIMStatic.quitChatRoom(roomId);
        assertEquals("stone", last("IMUpdatedEntries").getJSONArray("data").getJSONObject(0).getString("key"));
        RongCloudIMStatic.disconnect();
        // Bob then sees no entries: clock and seat1 were removed, and stone went when alice quit.
        signIn("bob");
        RongCloudIMStatic.getAllChatRoomEntries(roomId);
        assertEquals(0, answer("IMGetAllChatRoomEntriesResult", 1).getJSONObject("data").length());
    }
}
