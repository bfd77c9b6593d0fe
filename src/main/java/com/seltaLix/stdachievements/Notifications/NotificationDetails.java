/*
 * Holds one notification as read from the store, together with the field names used to read and
 * update it. Some values are converted on the way in: the action name becomes a string resource id
 * and the timestamp becomes elapsed-time text.
 */
package com.seltaLix.stdachievements.Notifications;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;

import java.util.Date;

public class NotificationDetails {

    static public final String NOTIFICATIONS_KEY_FROM = "from";
    static public final String NOTIFICATIONS_KEY_ACTION = "action";
    static public final String NOTIFICATIONS_KEY_POSTID = "post_id";
    static public final String NOTIFICATIONS_KEY_ISREAD = "isread";
    static public final String NOTIFICATIONS_KEY_TIME = "time";
    static public final String NOTIFICATIONS_KEY_TASK = "task_id";
    static public final String NOTIFICATIONS_KEY = "notifications";
    private String PostId;
    private String FromId;
    private String Task;
    /**
     * A string resource id, not a name, and it stays 0 if setAction never matched.
     */
    private int Action;
    private boolean isRead;
    /**
     * Already formatted text from Utilities, computed once in setTime, so it does not advance
     * while the object lives.
     */
    private String Time;
    private String Id;

    public void setId(String id) {
        Id = id;
    }

    public String getId() {
        return Id;
    }

    // Maps the stored action name to its string resource id
    public void setAction(String action) {
        // These are separate checks, not else-if, but the names differ, so at most one matches. An
        // unknown name keeps the previous value, which is 0 on a new object.
        if (action.equals("comment")) {
            this.Action = R.string.action_comment;
        }
        if (action.equals("review")) {
            this.Action = R.string.action_review;
        }
        if (action.equals("review_task")) {
            this.Action = R.string.action_review_task;
        }
        if (action.equals("message")) {
            this.Action = R.string.action_message;
        }

    }

    /**
     * Returns the resource id, which the adapter passes to TextView.setText(int) to look up the
     * text.
     */
    public int getActionString() {
        return Action;
    }

    public void setFromId(String fromId) {
        FromId = fromId;
    }

    public String getFromId() {
        return FromId;
    }

    public void setPostId(String postId) {
        PostId = postId;
    }

    public String getPostId() {
        return PostId;
    }

    public void setTime(Date time) {

        this.Time = Utilities.getDurationFromDate(time);
    }

    public String getTime() {
        return Time;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setTask(String task) {
        Task = task;
    }

    public String getTask() {
        return Task;
    }
}
