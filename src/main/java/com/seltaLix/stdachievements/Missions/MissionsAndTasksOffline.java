/*
 * Builds a user's fixed mission list offline, fills each mission's tasks through TasksPumper, and
 * reports the outcome to a MissionsListener. QueryMissions gets the list from MissionsList.get and
 * hands it to addResultsToTasks. That method sends one TasksPumper request per mission, and every
 * request shares one TasksListener whose counters track the replies. A successful reply is
 * attached to the mission that matches its first task. When the reply count reaches the mission
 * count, the listener gets either an error code or the list with progress filled in by
 * MissionsPumper.setMissionsProgress.
 */
package com.seltaLix.stdachievements.Missions;

import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;
import com.seltaLix.stdachievements.Missions.Tasks.TasksPumper;

import java.util.List;

public class MissionsAndTasksOffline {
    /**
     * Builds the fixed mission list for the account type, then asks for each mission's task
     * results. The listener hears back at most once, after the last reply.
     */
    public static void QueryMissions(String userId, String accountType, MissionsPumper.MissionsListener missionsListener) {

        // Get Tasks for test:
        List<MissionsDetails> missions = MissionsList.get(userId, accountType);

        addResultsToTasks(userId, missions, missionsListener);
    }


    private static void addResultsToTasks(String userId, final List<MissionsDetails> missions, MissionsPumper.MissionsListener missionsListener) {


        // --------------------  Get Tasks

        TasksDetails.TasksListener tasksListener = new TasksDetails.TasksListener() {

            // Counts the replies seen so far across every mission's request. It is checked before
            // it is incremented, so during a check it holds the number of earlier replies.
            int howManyReceived = 0;
            // Counts failed replies, so that a success arriving last can still report error 7806.
            int errorCount = 0;
            @Override
            public void onTasksSuccess(List<TasksDetails> r_Tasks) {

                for (int i = 0; i<missions.size(); i++)
                {
                    // The owning mission is found from the first returned task's mission ID, and
                    // its whole task list is replaced by the reply.
                    if(missions.get(i).getMissionID().equals(r_Tasks.get(0).getMissionId()))
                    {
                        missions.get(i).setMissionTasks(r_Tasks);
                    }
                }

                // report only once the last mission's tasks have arrived
                if (howManyReceived >= missions.size()-1)
                {
                    if(errorCount > 0){
                        missionsListener.OnError(7806);
                    }
                    else
                    {
                        missionsListener.OnPuplateMissions(MissionsPumper.setMissionsProgress(missions));
                    }
                }
                // Incrementing after the check is what makes only the last reply report: with 4
                // missions the fourth reply sees 3, and 3 >= 4-1.
                howManyReceived++;
            }

            @Override
            public void onError(int err) {
                errorCount++;
                if (howManyReceived >= missions.size()-1)
                {
                    // If the last reply is an error with a code of zero or below, nothing is
                    // reported.
                    if(err > 0){
                        missionsListener.OnError(434);
                    }
                }
                howManyReceived++;

            }
        };
        //----------------------------------------------------------
        for(int i=0; i<missions.size(); i++) {
            // Sends one request per mission, all sharing tasksListener, whose counters expect
            // exactly missions.size() replies.
            TasksPumper.addResultsToTasks(tasksListener, missions.get(i).getMissionTasks(), userId);
        }
    }


}
