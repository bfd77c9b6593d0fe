/*
 * Reads and writes task results in Firestore at results/{uid}/tasks/{taskId} and keeps the user's
 * score summary on users/{uid} in step with them. Every save goes through setResult, which
 * overwrites the task document and then calls updateResultScore. That call recomputes the totals
 * from all of the user's task documents and the mission list from MissionsList. If the recompute
 * fails, the saved result is deleted again and the caller gets an error instead of a result
 * without a score. Failures reach listeners as numeric codes: 1100 for a failed read, 1101 for a
 * failed write, 1102 for a failed score update.
 */
package com.seltaLix.stdachievements.Results;

import android.util.Log;

import androidx.annotation.NonNull;

import com.seltaLix.stdachievements.Missions.MissionsDetails;
import com.seltaLix.stdachievements.Missions.MissionsList;
import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultsPumper {

    public interface ResultListener {
        void onResults(List<ResultDetails> rDetails);

        void onError(int error);
    }

    public interface TaskResultListener {

        void onResults(ResultDetails resultDetails);

        void onError(int error);

        void onResults(ResultDetails rd, int position);
    }

    /**
     * Listener for setResult: onResultsSet fires after both the result and the score are saved,
     * and onError receives 1101 or 1102.
     */
    public interface SetkResultListener {
        void onResultsSet();

        void onError(int error);
    }


    /**
     * Adapter for list rows. It wraps the caller's listener so the loaded result comes back
     * through the three-argument onResults together with the row position given here; the inner
     * listener's own positional callback is never called.
     */
    public static void GetTaskResult(int position, String uid, final String taskID, TaskResultListener mlistener) {
        GetTaskResult(uid, taskID, new TaskResultListener() {
            @Override
            public void onResults(ResultDetails resultDetails) {
                mlistener.onResults(resultDetails, position);
            }

            @Override
            public void onError(int error) {
                mlistener.onError(error);
            }

            @Override
            public void onResults(ResultDetails rd, int position) {

            }
        });

    }


    /**
     * A missing document is not an error: onResults gets null. Any read failure gives
     * onError(1100).
     */
    public static void GetTaskResult(String uid, final String taskID, TaskResultListener mlistener) {
        FirebaseFirestore.getInstance().collection(ResultDetails.RESULTS_KEY).document(uid).collection("tasks")
                .document(taskID).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            ResultDetails resultDetails = new ResultDetails();
                            resultDetails.setResultId(documentSnapshot.getId());
                            resultDetails.setUserId(uid);
                            resultDetails.setTaskId(taskID);
                            resultDetails.setMissionId(documentSnapshot.getString(ResultDetails.RESULTS_KEY_MISSION));
                            resultDetails.setReviewedBy(documentSnapshot.getString(ResultDetails.RESULTS_KEY_REVIEWED_BY));

                            // The document must hold mark and finished: getLong and getBoolean
                            // return null for a missing field, and unboxing that null in setMark
                            // or setFinished throws.
                            resultDetails.setMark(documentSnapshot.getLong(ResultDetails.RESULTS_KEY_MARK));
                            resultDetails.setFinished(documentSnapshot.getBoolean(ResultDetails.RESULTS_KEY_FINISHED));
                            resultDetails.setCreatedAt(documentSnapshot.getDate(ResultDetails.RESULTS_KEY_CREATEDAT));
                            mlistener.onResults(resultDetails);
                        } else {
                            mlistener.onResults(null);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mlistener.onError(1100);
            }
        });
    }

    public interface ScoreListener {
        void onScore(Score score);

        void onError(int errors);
    }

    /**
     * set without merge replaces the whole document, so only these five fields remain after a
     * save. The score recompute runs only after the write succeeds, because it reads all of this
     * user's task documents, including the one just written.
     */
    public static void setResult(final ResultDetails resultParam, SetkResultListener mlistener) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put(ResultDetails.RESULTS_KEY_REVIEWED_BY, resultParam.getReviewedBy());
        map.put(ResultDetails.RESULTS_KEY_MARK, resultParam.getMark());
        map.put(ResultDetails.RESULTS_KEY_FINISHED, resultParam.isFinished());
        map.put(ResultDetails.RESULTS_KEY_MISSION, resultParam.getMissionId());
        // The server timestamp replaces created_at on every save, so a re-review resets the time
        // shown through ResultDetails.getCreatedAt.
        map.put(ResultDetails.RESULTS_KEY_CREATEDAT, FieldValue.serverTimestamp());
        db.collection(ResultDetails.RESULTS_KEY).document(resultParam.getUserId()).collection("tasks")
                .document(resultParam.getTaskId())
                .set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull final Task<Void> task) {
                if (task.isSuccessful()) {
                    ResultsPumper.updateResultScore(resultParam, new ScoreListener() {
                        @Override
                        public void onScore(Score score) {

                            mlistener.onResultsSet();
                        }

                        @Override
                        public void onError(int errors) {
                            // Roll back the stored result when the score could not be updated
                            db.collection(ResultDetails.RESULTS_KEY).document(resultParam.getUserId()).collection("tasks")
                                    .document(resultParam.getTaskId())
                                    .delete();
                            // The delete is not awaited; onError(1102) is reported right away,
                            // whether or not the delete succeeds.
                            mlistener.onError(1102);

                        }
                    });
                } else {
                    mlistener.onError(1101);
                }
            }
        });
    }

    /**
     * Recomputes the score from scratch on each call as the sum of marks over finished task
     * documents. For example, finished tasks marked 5 and 3 plus an unfinished task marked 5 give
     * 8. It also counts missions whose tasks are all finished, then writes both numbers to the
     * users document. update fails when that document does not exist, which reports 321; a failed
     * read of the task documents reports 320.
     */
    private static void updateResultScore(final ResultDetails resultDetails, final ScoreListener listener) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference rDoc = db.collection(ResultDetails.RESULTS_KEY)
                .document(resultDetails.getUserId());
        final DocumentReference userDoc = db.collection("users").document(resultDetails.getUserId());


        db.collection(ResultDetails.RESULTS_KEY).document(resultDetails.getUserId()).collection("tasks").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        int score = 0;
                        // setMissionFinished changes task states on the objects in this list, and
                        // the count below reads those states.
                        List<MissionsDetails> tmissions = MissionsList.get("", "");

                        for (DocumentSnapshot doc : documentSnapshots) {
                            // finished is unboxed for every task document, so each one needs that
                            // field; mark is unboxed only for finished ones.
                            boolean fin = doc.getBoolean(ResultDetails.RESULTS_KEY_FINISHED);
                            String taskId = doc.getId();
                            // The mission is looked up from the task id, since the result
                            // document's mission_id field is not read here.
                            String missionId = MissionsList.getMissionIdFromTask(taskId);
                            Long mark = doc.getLong(ResultDetails.RESULTS_KEY_MARK);
                            if (fin)
                                score += mark;

                            if (fin) {
                                tmissions = setMissionFinished(tmissions, missionId, taskId);
                            }

                        }

                        // A mission counts as finished when all of its tasks are finished
                        int finishedMissionsCount = 0;
                        for (MissionsDetails missionsDetails : tmissions) {
                            Log.v("Mission", missionsDetails.getMissionID());
                            int count = 0;
                            for (TasksDetails task : missionsDetails.getMissionTasks()) {
                                Log.v("Task", task.getTaskId());
                                if (task.getTsakState() == TasksDetails.TASK_STATE_FINISHED)
                                    count++;
                            }
                            Log.v("Task", count + "   " + missionsDetails.getMissionTasks().size());
                            // A mission with no tasks counts as finished, since 0 >= 0.
                            if (count >= missionsDetails.getMissionTasks().size())
                                finishedMissionsCount++;
                        }

                        Map<String, Object> params = new HashMap<>() ;
                        params.put(ResultDetails.RESULTS_KEY_SCORE, score);
                        params.put(ResultDetails.RESULTS_KEY_FINISHED_MISSIONS, finishedMissionsCount);


                        // update takes alternating field names and values; both fields are written
                        // in one call, so they change together.
                        userDoc.update(ResultDetails.RESULTS_KEY_SCORE, score, ResultDetails.RESULTS_KEY_FINISHED_MISSIONS, finishedMissionsCount)

                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        // No Score object is built; setResult only needs to know
                                        // that the update succeeded.
                                        listener.onScore(null);
                                    }

                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.v("errrrro 111", e.getMessage());

                                listener.onError(321);
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.v("errrrro 12", e.getMessage());

                listener.onError(320);
            }
        });

    }

    /**
     * Marks the task with taskId as finished inside the mission with missionId and returns the
     * same list; ids that match nothing leave it unchanged.
     */
    private static List<MissionsDetails> setMissionFinished(List<MissionsDetails> tmissions, String missionId, String taskId) {
        for (int i = 0; i < tmissions.size(); i++) {
            if (tmissions.get(i).getMissionID().equals(missionId)) {
                for (int j = 0; j < tmissions.get(i).getMissionTasks().size(); j++) {
                    if (tmissions.get(i).getMissionTasks().get(j).getTaskId().equals(taskId)) {
                        tmissions.get(i).getMissionTasks().get(j).setTaskState(TasksDetails.TASK_STATE_FINISHED);
                    }
                }

            }

        }
        return tmissions;
    }


    private static int getFinishedMissionsCount(List<MissionsDetails> tmissions) {
        int result = 0;
        for (MissionsDetails missionsDetails : tmissions) {
            int count = 0;
            for (TasksDetails task : missionsDetails.getMissionTasks()) {
                if (task.getTsakState() == TasksDetails.TASK_STATE_FINISHED)
                    count++;
            }
            if (count >= missionsDetails.getMissionTasks().size() - 1)
                result++;
        }
        return result;
    }


}
