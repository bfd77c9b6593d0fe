/*
 * Static Firestore helpers for the requests collection, each reporting through callbacks rather
 * than return values. GetNewRequestsCount reads the unread documents once and reports how many
 * there are. QueryRequests opens a live listener on the unread requests, oldest first, and
 * delivers a freshly built RequestsDetails list on every change. setRequestRead and deleteRequest
 * write to a single document by id. Distinct error codes tell the operations apart: 939 for the
 * live query, 938 for marking read and 967 for deletion.
 */
package com.seltaLix.stdachievements.Adminstrator.Requests;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class RequestsPumper {

    /**
     * Callback for the live query and the document writes; onRequestsLoaded carries a complete
     * list each time, not a set of changes.
     */
    public interface RequestsListener{
        void onError(int i);
        void onRequestsLoaded(List<RequestsDetails> list);
        void onRequestsUpdated(); //when requests get updated
    }


    public interface RequestsCounterListener{

        void onCountLoaded(int count);
    }

    /**
     * Counts by fetching every unread document and taking the snapshot size; for example, five
     * unread requests report 5.
     */
    public static void GetNewRequestsCount(final RequestsCounterListener listerner){

        FirebaseFirestore.getInstance()
                .collection(RequestsDetails.REQUESTS_KEY)
                .whereEqualTo(RequestsDetails.REQUESTS_KEY_ISREAD,false)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshot) {
                        listerner.onCountLoaded(snapshot.size());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed read reports 0, the same as having no unread requests.
                        listerner.onCountLoaded(0);
                    }
                });

    }


    /**
     * The listener stays live until the returned registration is removed.
     */
    public static ListenerRegistration QueryRequests(final RequestsListener listerner){
//check for available requests
        FirebaseFirestore db= FirebaseFirestore.getInstance();

         // Returns the registration at once; events arrive later on the callback, the first one
         // carrying the current unread set.
         return db.collection(RequestsDetails.REQUESTS_KEY)
                .orderBy(RequestsDetails.REQUESTS_POSTED_TIME, Query.Direction.ASCENDING)
                .whereEqualTo(RequestsDetails.REQUESTS_KEY_ISREAD,false)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {


                        // A new list is built per event, so the callback receives the whole
                        // current result set each time, empty when nothing is unread.
                        List<RequestsDetails> list= new ArrayList<>();



                        // On error the listener gets the code 939 and keeps showing its
                        // previous list.
                        if (e!=null) {
                            listerner.onError(939);
                            return;
                        }



                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots){

                            RequestsDetails d= new RequestsDetails();


                            d.setId(doc.getId());
                            d.setPostBy(doc.getString(RequestsDetails.REQUESTS_POSTED_BY));
                            // The isread filter means every returned document has isread false, so
                            // getBoolean always has a value to unbox and every item comes out
                            // unread.
                            d.setRead(doc.getBoolean(RequestsDetails.REQUESTS_KEY_ISREAD));
                            d.setTask(doc.getString(RequestsDetails.REQUESTS_KEY_TASK));
                            // Converted to relative-time text at this moment; see
                            // RequestsDetails.setTime.
                            d.setTime(doc.getDate(RequestsDetails.REQUESTS_POSTED_TIME));
                            // Read by a literal field name; it feeds the account_type extra that
                            // RequestsAdapter passes to PostsActivity.
                            d.setAccType(doc.getString("account_type"));

                            list.add(d);

                        }

                        listerner.onRequestsLoaded(list);
                    }
                });




    }

    /**
     * The listener may be null, as RequestsAdapter passes it; then neither outcome is reported.
     */
    public static void setRequestRead(String requestId,final RequestsListener listener){

        FirebaseFirestore.getInstance()
                .collection(RequestsDetails.REQUESTS_KEY)
                .document(requestId)
                .update(RequestsDetails.REQUESTS_KEY_ISREAD,true)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        if (listener!=null)
                          listener.onRequestsUpdated();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        if (listener!=null)
                        listener.onError(938);

                    }
                });

    }

    /**
     * Unlike setRequestRead, this calls the listener without a null check, so a listener must be
     * supplied.
     */
    public static void deleteRequest(String requestId,final RequestsListener listener){

        FirebaseFirestore.getInstance()
                .collection(RequestsDetails.REQUESTS_KEY)
                .document(requestId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        listener.onRequestsUpdated();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        listener.onError(967);
                    }
                });

    }







}
