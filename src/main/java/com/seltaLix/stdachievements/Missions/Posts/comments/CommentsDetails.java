/*
 * Holds one comment as read from or written to Firestore, plus view flags: whether the current
 * user may delete it and an admin flag. The time is kept only as display text.
 */
package com.seltaLix.stdachievements.Missions.Posts.comments;

import com.seltaLix.stdachievements.Utilities;

import java.util.Date;

public class CommentsDetails {

    /**
     * Field names in a comment document; CommentsPumper uses them both to read documents and to
     * build the write map.
     */
    public static final String COMMENTS_KEY_BY="c_by";
    public static final String COMMENTS_KEY_BODY="c_body";
    public static final String COMMENTS_KEY_TIMEDATE="c_timeDate";


    private boolean Admin;
    private String CommentId,CommenterID,CommentBody;
    private String CommentTimeDate;
    private boolean Deletable;

    public void setDeletable(boolean deletable) {
        Deletable = deletable;
    }

    public boolean isDeletable() {
        return Deletable;
    }

    public String getCommentBody() {
        return CommentBody;
    }

    public void setCommentBody(String commentBody) {
        CommentBody = commentBody;
    }

    public String getCommenterID() {
        return CommenterID;
    }

    public void setCommenterID(String commenterID) {
        CommenterID = commenterID;
    }

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    /**
     * Converts the Date straight to text with Utilities.getDurationFromDate, so getCommentTimeDate
     * returns that text and no Date is kept.
     */
    public void setCommentTimeDate(Date date) {
        CommentTimeDate = Utilities.getDurationFromDate(date);
    }

    public void setAdmin(final boolean admin) {
        Admin = admin;
    }

    public boolean isAdmin(){
        return Admin;
    }

    public String getCommentTimeDate() {
        return CommentTimeDate;
    }
}
