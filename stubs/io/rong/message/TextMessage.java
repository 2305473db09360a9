/* Replacement for the Rong IM service (see io.rong.imlib.chatroom.base.RongChatRoomClient): a text message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

public class TextMessage extends MessageContent {
    /**
     * The content is fixed at obtain; Rong's TextMessage also has setContent.
     */
    private final String content;
    private String extra;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    protected String fields() {
        return "\"content\"=" + JSONObject.quote(content) + ",\"extra\"=" + JSONObject.quote(extra == null ? "" : extra);
    }
}
