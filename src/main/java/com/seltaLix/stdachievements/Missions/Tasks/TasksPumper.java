/*
 * Loads the tasks of one mission from Firestore in their set order, fetches the user's result for
 * each, and then decides which tasks the user may open. Results come back through
 * ResultsPumper.GetTaskResult, each tagged with its list index. One shared listener counts them
 * and runs the state pass only on the last callback. A task is open if it has a result, is first,
 * or follows a finished task, and its state becomes FINISHED when its result is finished.
 */
package com.seltaLix.stdachievements.Missions.Tasks;

import androidx.annotation.NonNull;

import com.seltaLix.stdachievements.Results.ResultDetails;
import com.seltaLix.stdachievements.Results.ResultsPumper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class TasksPumper {

    public static void QueryTasks(final TasksDetails.TasksListener listener, final String missionId, final String userID){


        FirebaseFirestore.getInstance().collection(TasksDetails.TASK_KEY_TASKS)
                .whereEqualTo(TasksDetails.TASK_KEY_MISSION,missionId)
                .orderBy(TasksDetails.TASK_KEY_ORDER, Query.Direction.ASCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        List<TasksDetails> tasksList = new ArrayList<>();
                        // Every task starts DISABLED, and addResultsToTasks replaces the state
                        // once all results are in.
                        for(int i=0;i<queryDocumentSnapshots.getDocuments().size();i++){
                            DocumentSnapshot doc = queryDocumentSnapshots.getDocuments().get(i);
                            TasksDetails tasksDetails = new TasksDetails();
                            tasksDetails.setTaskId(doc.getId());
                            tasksDetails.setUserId(userID);
                            tasksDetails.setMissionId(doc.getString(TasksDetails.TASK_KEY_MISSION));
                            tasksDetails.setTaskName(doc.getString(TasksDetails.TASK_KEY_NAME));
                            tasksDetails.setTsakDesc(doc.getString(TasksDetails.TASK_KEY_DESC));
                            // Each task document is expected to hold a numeric order_num.
                            tasksDetails.setTsakOrder(doc.getLong(TasksDetails.TASK_KEY_ORDER).intValue());
                            tasksDetails.setTaskState(TasksDetails.TASK_STATE_DISABLED);
                            tasksList.add(tasksDetails);
                        }

                        addResultsToTasks(listener, tasksList, userID);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(15);
                    }
                });
    }

    /**
     * Asks for one result per task and finishes once a callback has come back for every task. With
     * an empty list no request is made, and the listener gets error 533 at once.
     */
    public static void addResultsToTasks(final TasksDetails.TasksListener listener, final List<TasksDetails> tasksListNoPosts, String userID){

        // processed and errors live in this one listener object, shared by every request below, so
        // they count callbacks across all tasks.
        ResultsPumper.TaskResultListener taskResultListener = new ResultsPumper.TaskResultListener() {
            int processed=0;
            int errors=0;
            @Override
            public void onResults(ResultDetails resultDetails, int index) {

                tasksListNoPosts.get(index).setResult(resultDetails);
                // processed is checked before it is incremented, so with 3 tasks the callback that
                // sees processed at 2 is the third and last one.
                if(processed>= tasksListNoPosts.size()-1){

                    if(errors>0){
                        listener.onError(531);
                    }else {

                        // States are set in list order so each task can read the state of the one
                        // before it. For example, three tasks with a finished result, no result
                        // and no result get FINISHED, ENABLED and DISABLED. An unfinished result
                        // gives ENABLED whatever the task before it holds.
                        for(int i=0;i< tasksListNoPosts.size();i++){

                            if(tasksListNoPosts.get(i).getResult()!=null){
                                if(tasksListNoPosts.get(i).getResult().isFinished())
                                    tasksListNoPosts.get(i).setTaskState(TasksDetails.TASK_STATE_FINISHED);
                                else
                                    tasksListNoPosts.get(i).setTaskState(TasksDetails.TASK_STATE_ENABLED);
                            }
                            else if(i>0){
                                if(tasksListNoPosts.get(i-1).getTsakState()==TasksDetails.TASK_STATE_FINISHED){
                                    tasksListNoPosts.get(i).setTaskState(TasksDetails.TASK_STATE_ENABLED);
                                }else{
                                    tasksListNoPosts.get(i).setTaskState(TasksDetails.TASK_STATE_DISABLED);
                                }
                            }else{
                                // The first task with no result is always open.
                                tasksListNoPosts.get(i).setTaskState(TasksDetails.TASK_STATE_ENABLED);
                            }

                        }
                        listener.onTasksSuccess(tasksListNoPosts);
                    }
                }
                processed++;
            }

            @Override
            public void onResults(ResultDetails resultDetails) {

            }

            @Override
            public void onError(int code) {

                errors++;
                // A failed request at the last count reports 532 if its code is positive, while an
                // earlier failure makes a final successful callback report 531 instead.
                if(processed>= tasksListNoPosts.size()-1 && code>0){
                    listener.onError(532);
                }
                processed++;
            }
        };
        if(tasksListNoPosts.isEmpty()) listener.onError(533);
        for(int i=0;i<tasksListNoPosts.size();i++){
            ResultsPumper.GetTaskResult(i,userID, tasksListNoPosts.get(i).getTaskId(), taskResultListener);
        }
    }

}
