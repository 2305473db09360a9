/* Replacement for the Rong IM service (see RongChatRoomClient): a room's members. */
package io.rong.imlib.model;

import java.util.List;

/**
 * The real class also carries the room id and the member order.
 */
public class ChatRoomInfo {
    private final List<ChatRoomMemberInfo> memberInfo;
    private final int totalMemberCount;

    public ChatRoomInfo(List<ChatRoomMemberInfo> memberInfo, int totalMemberCount) {
        this.memberInfo = memberInfo;
        this.totalMemberCount = totalMemberCount;
    }

    public List<ChatRoomMemberInfo> getMemberInfo() {
        return memberInfo;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_ASC, RC_CHAT_ROOM_MEMBER_DESC
    }
}
