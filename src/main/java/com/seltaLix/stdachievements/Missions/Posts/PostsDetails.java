/*
 * Holds one post as plain fields filled through setters, with a nested ReviewDetails for its
 * review. The two date setters turn a Date into relative time text through
 * Utilities.getDurationFromDate at the moment they are called. The stored text is a snapshot and
 * does not age as time passes. The file list is non-null from construction on, while the comment
 * list and the review stay null until they are set.
 */
package com.seltaLix.stdachievements.Missions.Posts;

import com.seltaLix.stdachievements.Missions.Posts.Files.FilesDetails;
import com.seltaLix.stdachievements.Missions.Posts.comments.CommentsDetails;
import com.seltaLix.stdachievements.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One post. The dates are kept as display text, worked out when they are set; an unset or null
 * date reads as an empty text. A null review means the post is not reviewed.
 */
public class PostsDetails {

    /**
     * Stored as given with no checks, so each of these is null until its setter runs.
     */
    private String PostId, PostedBy, PostBody, TaskId, PostAttachFolder;
    private String PostDate = "";
    private ReviewDetails Review;
    /**
     * False until setDeletable(true) is called.
     */
    private boolean Deletable;
    /**
     * Unlike Files there is no default list, so this stays null if setComments is never called or
     * is given null.
     */
    private List<CommentsDetails> Comments;
    /**
     * Starts empty so getFiles returns a list even if setFiles is never called; with the guard in
     * setFiles it never returns null.
     */
    private List<FilesDetails> Files = new ArrayList<>();

    public PostsDetails() {
    }

    public void setPostId(String postId) {
        PostId = postId;
    }

    public String getPostId() {
        return PostId;
    }

    public void setPostedBy(String postedBy) {
        PostedBy = postedBy;
    }

    public String getPostedBy() {
        return PostedBy;
    }

    public void setPostBody(String postBody) {
        PostBody = postBody;
    }

    public String getPostBody() {
        return PostBody;
    }

    /**
     * The text is computed once, against the clock at this call: a date 90 seconds old gives the
     * one-minute text, and getPostDate still returns that text an hour later.
     */
    public void setPostDate(Date date) {
        PostDate = Utilities.getDurationFromDate(date);
    }

    public String getPostDate() {
        return PostDate;
    }

    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    public String getTaskId() {
        return TaskId;
    }

    public void setPostAttachFolder(String postAttachFolder) {
        PostAttachFolder = postAttachFolder;
    }

    public String getPostAttachFolder() {
        return PostAttachFolder;
    }

    public void setReview(ReviewDetails review) {
        Review = review;
    }

    public ReviewDetails getReview() {
        return Review;
    }

    public void setDeletable(boolean deletable) {
        Deletable = deletable;
    }

    public boolean isDeletable() {
        return Deletable;
    }

    public void setComments(List<CommentsDetails> comments) {
        Comments = comments;
    }

    /**
     * A null list is kept as an empty one, because setPost reads getFiles().size().
     */
    public void setFiles(List<FilesDetails> files) {
        Files = files == null ? new ArrayList<FilesDetails>() : files;
    }

    public List<FilesDetails> getFiles() {
        return Files;
    }

    /**
     * The post_review map of a post. The mark is 1 (rejected), 2 (good) or 3 (excellent).
     */
    public static class ReviewDetails {

        private String ReviewBy, ReviewNotes;
        private String ReviewDate = "";
        /**
         * Reads 0 when setReviewMark is never called, a value outside the three marks named above.
         */
        private int ReviewMark;

        public ReviewDetails() {
        }

        public void setReviewBy(String reviewBy) {
            ReviewBy = reviewBy;
        }

        public String getReviewBy() {
            return ReviewBy;
        }

        public void setReviewMark(int reviewMark) {
            ReviewMark = reviewMark;
        }

        public int getReviewMark() {
            return ReviewMark;
        }

        public void setReviewNotes(String reviewNotes) {
            ReviewNotes = reviewNotes;
        }

        public String getReviewNotes() {
            return ReviewNotes;
        }

        /**
         * Same snapshot rule as setPostDate: the text is fixed now, and a null date sets it back
         * to the empty text it starts with.
         */
        public void setReviewDate(Date date) {
            ReviewDate = Utilities.getDurationFromDate(date);
        }

        public String getReviewDate() {
            return ReviewDate;
        }
    }
}
