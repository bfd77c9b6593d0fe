package com.seltaLix.stdachievements.Messages;

import com.seltaLix.stdachievements.Utilities;

import java.util.Date;

/**
 * One conversation between the signed-in user and another user. LastUpdate holds a formatted
 * duration string, not the date.
 */
public class MessengerDetails {
    // Collection name, and also the Intent extra that carries a conversation id.
    public static final String MESSENGER_KEY = "messenger";
    // The two participants' uids, sorted.
    public static final String MESSENGER_USERS = "users";
    public static final String MESSENGER_HAS_UNREAD = "has_unread";
    public static final String MESSENGER_LAST_UPDATE = "last_update";
    public static final String MESSENGER_LAST_MSG_FROM = "last_msg_from";

    private String Id, OtherUid, LastUpdate, LastMsgFrom;
    private boolean HasUnread;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getOtherUid() {
        return OtherUid;
    }

    public void setOtherUid(String otherUid) {
        OtherUid = otherUid;
    }

    public String getLastUpdate() {
        return LastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        LastUpdate = Utilities.getDurationFromDate(lastUpdate);
    }

    public void setLastMsgFrom(String lastMsgFrom) {
        LastMsgFrom = lastMsgFrom;
    }

    public void setHasUnread(boolean hasUnread) {
        HasUnread = hasUnread;
    }

    /**
     * True only when the unread messages came from the other user, not from the signed-in one.
     */
    public boolean isHasUnRead() {
        return HasUnread && OtherUid != null && OtherUid.equals(LastMsgFrom);
    }
}
