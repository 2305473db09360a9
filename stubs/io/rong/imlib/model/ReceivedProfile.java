/* Replacement for the Rong IM service (see RongChatRoomClient): how many messages are still to come. */
package io.rong.imlib.model;

public class ReceivedProfile {
    private final int left;

    public ReceivedProfile(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }
}
