package com.seltaLix.stdachievements.Missions;

import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;
import com.seltaLix.stdachievements.Missions.Tasks.TasksPumper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class MissionsPumper {

    /**
     * Loads one level's missions sorted by order_num, then their tasks. Sends error 14 when no
     * mission matches and 15 when the query fails.
     */
    public static void QueryMissions(String userId,String studentLevel,String currentMissionID ,MissionsListener missionsListener){

        FirebaseFirestore.getInstance().collection("missions")
                .whereEqualTo("mission_lvl",studentLevel)
                .orderBy("order_num")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<MissionsDetails> missionsList = new ArrayList<>();
                        if (queryDocumentSnapshots.isEmpty()) {
                            missionsListener.OnError(14);
                        }else {
                            for (QueryDocumentSnapshot queryMission : queryDocumentSnapshots){
                                MissionsDetails newMission = new MissionsDetails();
                                newMission.setMissionID(queryMission.getId());
                                newMission.setMissionName(queryMission.getString("mission_name"));
                                newMission.setMissionDesc(queryMission.getString("mission_desc"));
                                newMission.setMissionLvl(queryMission.getString("mission_lvl").charAt(0));
                                newMission.setMissionProgress(0);
                                missionsList.add(newMission);
                            }
                            addTasksForMissions(userId,missionsList,missionsListener);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        missionsListener.OnError(15);
                    }
                });

    }


    /**
     * One listener serves every task query. Its counter received counts callbacks in arrival
     * order, and tasks are matched to missions by id, not by position.
     */
    private static void addTasksForMissions(String userId,final List<MissionsDetails> missions, final MissionsListener missionsListener){

        TasksDetails.TasksListener tasksListener = new TasksDetails.TasksListener() {
            int received=0;
            int errors =0;
            @Override
            public void onTasksSuccess(List<TasksDetails> tasks) {
                for (int k=0;k<missions.size();k++){
                    // An empty task list would throw on get(0).
                    if(missions.get(k).getMissionID().equals(tasks.get(0).getMissionId())){
                        missions.get(k).setMissionTasks(tasks);
                    }
                }
                // True only on the last callback: with 4 missions the fourth sees received=3. An
                // earlier error turns a final success into error 44.
                if(received>=(missions.size()-1)){
                    if(errors>0){
                        missionsListener.OnError(44);
                    }else {
                        missionsListener.OnPuplateMissions(setMissionsProgress(missions)); //set progress then populate
                    }
                }
                received++;
            }
            @Override
            public void onError(int errCode) {
                errors++;
                // 494 is sent only when the last callback is itself an error with a positive code.
                if(received>=(missions.size()-1)){
                    if(errCode>0){
                        missionsListener.OnError(494);
                    }
                }
                received++;
            }
        };

        for (int k=0;k<missions.size();k++){
            TasksPumper.QueryTasks(tasksListener,missions.get(k).getMissionID(),userId);
        }
    }

    public static List<MissionsDetails> setMissionsProgress(List<MissionsDetails> missions) { //set the mission tasks states and the mission and the mission completeness for UI
        // Needs at least four missions in order_num order. Missions 1 and 3 start enabled; 2 and 4
        // open once the mission before them is completed.
        missions.get(0).setMissionEnable(true);
        missions.get(1).setMissionEnable(false);
        missions.get(2).setMissionEnable(true);
        missions.get(3).setMissionEnable(false);

        for (int i = 0; i < missions.size(); i++) {
            //calculate mission progress for each mission
            MissionsDetails mission = missions.get(i);
            missions.get(i).setMissionProgressMax(mission.getMissionTasks().size());
            for (TasksDetails task : mission.getMissionTasks()) {
                // Adds to the existing progress, which QueryMissions sets to 0. For example, 3 of
                // 6 tasks in state 2 gives progress 3 of 6.
                if (task.getTsakState() == TasksDetails.TASK_STATE_FINISHED) { //if task state is completed
                    missions.get(i).setMissionProgress(missions.get(i).getMissionProgress() + 1);
                }
            }
            //check if mission completed and enable the next mission if completed
            if(mission.getMissionProgress()==missions.get(i).getMissionProgressMax()){
                missions.get(i).setMissionCompleted(true);
                if(i<missions.size()-1) { //enable the next mission
                    missions.get(i+1).setMissionEnable(true);
                }
            }else {
                missions.get(i).setMissionCompleted(false);
            }
            //check if mission tasks enabled or not then disable/enable them if are not completed and set the order
            if (!missions.get(i).isMissionEnabled()) {
                for(int j = 0; j< missions.get(i).getMissionTasks().size(); j++){
                    // Progress was already counted above, so completed tasks of a disabled mission
                    // still count even though their state becomes 0.
                    missions.get(i).getMissionTasks().get(j).setTaskState(TasksDetails.TASK_STATE_DISABLED); //set all tasks disabled if the mission is not enabled
                }
            }else {   //enable and order tasks if mission enabled
                // Only a first task still at 0 becomes 1, and later tasks keep their state. An
                // enabled mission needs at least one task.
                if( missions.get(i).getMissionTasks().get(0).getTsakState()==TasksDetails.TASK_STATE_DISABLED) { //the first is 1 the others is zero when mission enabled
                    missions.get(i).getMissionTasks().get(0).setTaskState(TasksDetails.TASK_STATE_ENABLED);
                }
            }
        }

        return missions;
    }

    public interface MissionsListener{
        void OnPuplateMissions(List<MissionsDetails> missions);
        void OnError(int errorCode);
    }

}
