/*
 * Holds one reviewed task result for a user and names the Firestore fields that ResultsPumper
 * reads and writes. Marks are kept as the int constants of Score, and the creation time is kept
 * only as the text produced by Utilities.getDurationFromDate.
 */
package com.seltaLix.stdachievements.Results;

import com.seltaLix.stdachievements.Utilities;

import java.util.Date;

public class ResultDetails {
    public static final String RESULTS_KEY = "results";
    public static final String RESULTS_KEY_TASK = "task_id";
    public static final String RESULTS_KEY_USER = "user_id";
    public static final String RESULTS_KEY_MISSION = "mission_id";
    public static final String RESULTS_KEY_MARK = "mark";
    public static final String RESULTS_KEY_FINISHED = "finished";
    public static final String RESULTS_KEY_CREATEDAT = "created_at";
    /**
     * These two keys are written on the user's document in the users collection by ResultsPumper,
     * not on a result document.
     */
    public static final String RESULTS_KEY_FINISHED_MISSIONS = "finished_missions";
    public static final String RESULTS_KEY_SCORE = "user_score";
    public static final String RESULTS_KEY_REVIEWED_BY = "reviewed_by";

    /**
     * ResultsPumper.GetTaskResult sets this to the document id, which is the task id, so it equals
     * TaskId there.
     */
    private String ResultId ;
    private String UserId ;
    private String MissionId ;
    private String TaskId ;
    private int Mark = 0;
    private int FinishedMissions = 0;
    private boolean Finished = false;
    private String CreatedAt;
    private String ReviewedBy = "" ;


    public void setFinishedMissions(int finishedMissions) {
        FinishedMissions = finishedMissions;
    }

    public int getFinishedMissions() {
        return FinishedMissions;
    }

    public void setResultId(String resultId) {
        ResultId = resultId;
    }

    public String getResultId() {
        return ResultId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setMissionId(String missionId) {
        MissionId = missionId;
    }

    public String getMissionId() {
        return MissionId;
    }

    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    public String getTaskId() {
        return TaskId;
    }

    public void setFinished(boolean finished) {
        Finished = finished;
    }

    public boolean isFinished() {
        return Finished;
    }

    /**
     * The Long is unboxed, so a null mark, such as getLong returns for a document without the
     * field, throws NullPointerException.
     */
    public void setMark(Long mark) {
        Mark = mark.intValue();
    }

    public int getMark() {
        return Mark;
    }

    public void setCreatedAt(Date createdAt) {
        // Only the formatted text is stored; the Date itself is not kept.
        this.CreatedAt = Utilities.getDurationFromDate(createdAt);
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public String getReviewedBy() {
        return ReviewedBy;
    }

    public void setReviewedBy(String reviewedBy) {
        ReviewedBy = reviewedBy;
    }

    /**
     * Maps a mark to stars: EXCELLENT 5 gives 3, GOOD 3 gives 2, REJECTED 1 gives 1, and
     * NOT_FINISHED 0 or any other value gives 0.
     */
    public float getMarkForRatingBar() {
        if (Mark == Score.EXCELLENT) return 3 ;
        if (Mark == Score.GOOD) return 2 ;
        if (Mark == Score.REJECTED) return 1 ;
        return 0 ;
    }
}
