/*
 * Mutable holder for one mission: its ID, name, description, level character, task list, progress
 * and progress maximum, plus enabled, completed and expanded flags. Each setter stores its value
 * as given and each getter returns it unchanged, so reference values such as the task list are
 * shared with whoever set them.
 */
package com.seltaLix.stdachievements.Missions;

import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;

import java.util.List;

public class MissionsDetails {
    private String MissionName;
    private String MissionDesc;
    private String MissionID;
    /**
     * A single character rather than a number; MissionsList sets '3' on every mission.
     */
    private char MissionLvl;
    /**
     * Held by reference: setMissionTasks stores the caller's list and getMissionTasks returns that
     * same list, so an edit through either side is seen by the other.
     */
    private List<TasksDetails> MissionTasks;
    private int MissionProgress;
    private boolean MissionEnable;
    private boolean MissionCompleted;
    /**
     * Changed only through its setter; MissionsList never sets it, so missions built there keep 0.
     */
    private int MissionProgressMax;
    /**
     * Starts false, as the other boolean fields do by default, until setExpandded is called.
     */
    private boolean isExpandded = false;



    public void setMissionEnable(boolean missionEnable) {
        MissionEnable = missionEnable;
    }

    public boolean isMissionEnabled() {
        return MissionEnable;
    }

    public void setMissionCompleted(boolean missionCompleted) {
        MissionCompleted = missionCompleted;
    }
    public boolean isMissionCompleted() {
        return MissionCompleted;
    }

    public int getMissionProgressMax() {
        return MissionProgressMax;
    }

    public void setMissionProgressMax(int missionProgressMax) {
        MissionProgressMax = missionProgressMax;
    }



    public void setExpandded(boolean expandded) {
        isExpandded = expandded;
    }

    public boolean isExpandded() {
        return isExpandded;
    }



    /**
     * Replaces the whole list. MissionsAndTasksOffline uses this to swap in the task list from a
     * reply.
     */
    public void setMissionTasks(List<TasksDetails> missionTasks) {
        MissionTasks = missionTasks;
    }

    public void setMissionProgress(int missionProgress) {
        MissionProgress = missionProgress;
    }

    public void setMissionDesc(String missionDesc) {
        MissionDesc = missionDesc;
    }

    public void setMissionID(String missionID) {
        MissionID = missionID;
    }

    public void setMissionLvl(char missionLvl) {
        MissionLvl = missionLvl;
    }

    public void setMissionName(String missionName) {
        MissionName = missionName;
    }


    /**
     * Getters
     **/

    public List<TasksDetails> getMissionTasks() {
        return MissionTasks;
    }

    public int getMissionProgress() {
        return MissionProgress;
    }

    public char getMissionLvl() {
        return MissionLvl;
    }

    public String getMissionDesc() {
        return MissionDesc;
    }
    public String getMissionID() {
        return MissionID;
    }

    public String getMissionName() {
        return MissionName;
    }
}
