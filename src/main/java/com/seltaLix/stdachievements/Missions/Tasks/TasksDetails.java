/*
 * Describes one task of a mission for one user. It holds the task's Firestore fields, its position
 * in the mission, the user's result for it, and a state that decides whether the user can open it.
 */
package com.seltaLix.stdachievements.Missions.Tasks;

import com.seltaLix.stdachievements.Results.ResultDetails;

import java.util.List;

public class TasksDetails {

    /**
     * State values. The hard-coded mission lists set the literal 0 rather than these names, so
     * the numbers must not change.
     */
    public static final int TASK_STATE_DISABLED=0;
    public static final int TASK_STATE_ENABLED=1;
    /**
     * A task becomes FINISHED when the user's result is finished, and a finished task opens the
     * task after it in TasksPumper.addResultsToTasks.
     */
    public static final int TASK_STATE_FINISHED=2;

    /**
     * Field names in a task document; TasksPumper reads the name, description, mission and order
     * through them.
     */
    public static final String TASK_KEY_DESC="task_desc";
    public static final String TASK_KEY_NAME="task_name";
    public static final String TASK_KEY_MISSION="mission";
    /**
     * Also used as the name of the Firestore collection that holds the task documents.
     */
    public static final String TASK_KEY_TASKS="tasks";
    public static final String TASK_KEY_ID="task_id";
    /**
     * The query sorts by this field, and the list position that results decides which task a
     * finished one opens.
     */
    public static final String TASK_KEY_ORDER="order_num";

    private String MissionId,TaskId;
    private String TaskName,TsakDesc;
    private int TsakOrder;
    private String UserId;
    private int TaskState;
    private ResultDetails result;

    public void setResult(final ResultDetails result) {
        this.result = result;
    }

    public ResultDetails getResult() {
        return result;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setTaskState(int taskState) {
        TaskState = taskState;
    }

    public int getTsakState() {

        return TaskState;
    }

    public int getTsakOrder() {
        return TsakOrder;
    }

    public void setTsakOrder(int tsakOrder) {
        TsakOrder = tsakOrder;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public String getMissionId() {
        return MissionId;
    }

    public void setMissionId(String missionId) {
        MissionId = missionId;
    }

    public String getTaskId() {
        return TaskId;
    }

    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    public String getTsakDesc() {
        return TsakDesc;
    }

    public void setTsakDesc(String tsakDesc) {
        TsakDesc = tsakDesc;
    }

    public interface TasksListener{
        void onTasksSuccess(List<TasksDetails> tasks);
        void onError(int code);
    }
}
