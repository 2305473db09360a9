/* Replacement for the Rong IM service (see RongChatRoomClient): a message's content. */
package io.rong.imlib.model;

public abstract class MessageContent {
    /** The content as the fields of a JSON object, written as Message.toString writes them. */
    protected abstract String fields();
}
