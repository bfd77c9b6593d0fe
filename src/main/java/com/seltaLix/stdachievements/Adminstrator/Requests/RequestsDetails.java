/*
 * Holds one request document as read by RequestsPumper, plus the Firestore field names shared by
 * RequestsPumper, RequestsAdapter and the PostsActivity intent extras.
 */
package com.seltaLix.stdachievements.Adminstrator.Requests;

import com.seltaLix.stdachievements.Utilities;

import java.util.Date;

public class RequestsDetails {
public static final String REQUESTS_KEY="requests";
public static final String REQUESTS_POSTED_BY="posted_by";
public static final String REQUESTS_POSTED_TIME="time";
public static final String REQUESTS_KEY_ISREAD="isread";
/**
 * Also used as the intent extra key for the task when RequestsAdapter opens PostsActivity.
 */
public static final String REQUESTS_KEY_TASK="task_id";


    private boolean isRead;
    private String Task,Time,PostBy,Id,AccType;



    public void setId(String id) {
        Id = id;
    }

    public String getId() {
        return Id;
    }

    public void setPostBy(String postBy) {

        PostBy = postBy;
    }

    public String getPostBy() {
        return PostBy;
    }

    /**
     * Stores only the text from Utilities.getDurationFromDate, computed at this moment, so the
     * shown age does not advance until the object is rebuilt from a new snapshot.
     */
    public void setTime(Date  time) {
        Time = Utilities.getDurationFromDate(time);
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
    public void setAccType(String type){
        AccType=type;
    }

    public String getAccountTypeForRequests(){

    return AccType;
    }
}
