/* Replacement for the Rong IM service (see RongChatRoomClient): a member coming or going. */
package io.rong.imlib.model;

public class ChatRoomMemberAction {
    private final String userId;
    private final ChatRoomMemberActionType action;

    public ChatRoomMemberAction(String userId, ChatRoomMemberActionType action) {
        this.userId = userId;
        this.action = action;
    }

    public String getUserId() {
        return userId;
    }

    public ChatRoomMemberActionType getChatRoomMemberAction() {
        return action;
    }

    public enum ChatRoomMemberActionType {
        CHAT_ROOM_MEMBER_QUIT(0), CHAT_ROOM_MEMBER_JOIN(1);

        private final int value;

        ChatRoomMemberActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
