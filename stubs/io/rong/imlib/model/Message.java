/*
 * Replacement for the Rong IM service (see RongChatRoomClient): one message of a room. toString
 * writes the fields as "Message{"key"=value,...}", quoted as JSON strings.
 */
package io.rong.imlib.model;

import org.json.JSONObject;

public class Message {
    private final int messageId;
    private final String targetId;
    private final String senderUserId;
    private final long sentTime;
    private final MessageContent content;

    public Message(int messageId, String targetId, String senderUserId, long sentTime, MessageContent content) {
        this.messageId = messageId;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.sentTime = sentTime;
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toString() {
        return "Message{\"messageId\"=" + messageId + ",\"targetId\"=" + JSONObject.quote(targetId)
                + ",\"senderUserId\"=" + JSONObject.quote(senderUserId) + ",\"sentTime\"=" + sentTime
                + ",\"content\"={" + content.fields() + "}}";
    }
}
