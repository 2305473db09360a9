/* Replacement for the Rong IM service (see RongChatRoomClient): its codes, with its own values. */
package io.rong.imlib;

public class IRongCoreEnum {

    /**
     * There are six codes with this stub's own numbers, while the real SDK's enum has many more.
     */
    public enum CoreErrorCode {
        NOT_CONNECTED(30001, "not connected"),
        NOT_IN_CHATROOM(23406, "not in the chat room"),
        CHATROOM_NOT_EXIST(23410, "chat room does not exist"),
        KV_NOT_OWNER(23426, "the entry belongs to another member"),
        KV_KEY_NOT_EXIST(23427, "the entry does not exist"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        CoreErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum TimestampOrder {
        RC_TIMESTAMP_DESC, RC_TIMESTAMP_ASC
    }

    public enum ChatRoomDestroyType {
        MANUAL(0, "destroyed by the server"),
        AUTO(3, "destroyed when empty");

        private final int type;
        private final String message;

        ChatRoomDestroyType(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
