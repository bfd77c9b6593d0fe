/*
 * Reads, adds, updates and deletes the comments stored under posts/{postId}/comments in Firestore,
 * reporting back through two callback interfaces. Every method is static and asynchronous: it
 * returns at once, and the result arrives later in a success or failure listener. Reads turn each
 * document into a CommentsDetails whose deletable flag is set for the current user. Writes stamp
 * the time on the server, while the copy handed back uses the device clock. Failures are reported
 * as fixed integer codes.
 */
package com.seltaLix.stdachievements.Missions.Posts.comments;

import androidx.annotation.NonNull;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsPumper {

    /**
     * onCommentsLoaded delivers a full read, onCommentAdded a single write, and onError a numeric
     * code.
     */
    public interface CommentsListeners{
        void onCommentAdded(CommentsDetails comment);
        void onCommentsLoaded(List<CommentsDetails> list);
        void onError(int code);
    }

    /**
     * Exactly one of these is called for each removeComment request.
     */
    public interface OnCommentDelete{
        void onDeleted();
        void onError(int code);
    }

    public static void QueryComments(String userId, String postId, final CommentsListeners listeners){

        // Sorting by the timestamp field in ascending order puts the oldest comment first.
        FirebaseFirestore.getInstance().collection("posts")
                .document(postId)
                .collection("comments")
                .orderBy(CommentsDetails.COMMENTS_KEY_TIMEDATE, Query.Direction.ASCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        List<CommentsDetails> list = new ArrayList<>();


                        for(DocumentSnapshot doc: queryDocumentSnapshots){
                            CommentsDetails commentsDetails = new CommentsDetails();
                            commentsDetails.setCommentId(doc.getId());
                            commentsDetails.setCommenterID(doc.getString(CommentsDetails.COMMENTS_KEY_BY));
                            commentsDetails.setCommentBody(doc.getString(CommentsDetails.COMMENTS_KEY_BODY));
                            commentsDetails.setCommentTimeDate(doc.getDate(CommentsDetails.COMMENTS_KEY_TIMEDATE));
                            // The signed-in user is read from UserProperties for each document,
                            // and a comment is deletable when that user is an admin or wrote it.
                            // For example, a non-admin user sees only their own comments as
                            // deletable.
                            UserDetails userDetails = UserProperties.getInstance().getUserDetails();
                            if(userDetails.isAdmin()||userDetails.getUid().equals(commentsDetails.getCommenterID()))
                                commentsDetails.setDeletable(true);
                            else
                                commentsDetails.setDeletable(false);

                            list.add(commentsDetails);
                        }

                        // Called once with all comments even when the post has none, in which case
                        // the list is empty.
                        listeners.onCommentsLoaded(list);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // An empty list is sent before the error code, so a screen waiting on
                        // onCommentsLoaded still gets that call.
                        listeners.onCommentsLoaded(new ArrayList<CommentsDetails>());
                        listeners.onError(8001);
                    }
                });
    }

    /**
     * Deletes one comment document and then calls onDeleted or calls onError with 3352.
     */
    public static void removeComment(final String postId, final String commentId, final OnCommentDelete listner){
        FirebaseFirestore.getInstance().collection("posts")
                .document(postId)
                .collection("comments")
                .document(commentId).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listner.onDeleted();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listner.onError(3352);
                    }
                });

    }

    /**
     * With no comment id this adds a new document; otherwise it overwrites the author, body and
     * time fields of the existing one. Both branches report failure as 8002.
     */
    public static void SetComment(final CommentsDetails commentDetails, String uid, String postId, final CommentsListeners commentsListeners){
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Map<String,Object> map = new HashMap<>();
        map.put(CommentsDetails.COMMENTS_KEY_BY,commentDetails.getCommenterID());
        map.put(CommentsDetails.COMMENTS_KEY_BODY,commentDetails.getCommentBody());
        // The time is set by the server rather than the device, so the stored order is the
        // server's order.
        map.put(CommentsDetails.COMMENTS_KEY_TIMEDATE, FieldValue.serverTimestamp());

        if(commentDetails.getCommentId()==null) {

            firestore.collection("posts")
                    .document(postId)
                    .collection("comments")
                    .add(map)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {

                            CommentsDetails addedComment = new CommentsDetails();

                            addedComment.setCommentId(documentReference.getId());
                            addedComment.setCommenterID(commentDetails.getCommenterID());
                            addedComment.setCommentBody(commentDetails.getCommentBody());
                            // The server time is not read back, so the returned copy shows the
                            // device's current time instead, and it is always marked deletable.
                            addedComment.setCommentTimeDate(new Date(System.currentTimeMillis()));
                            addedComment.setDeletable(true);
                            commentsListeners.onCommentAdded(addedComment);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            commentsListeners.onError(8002);
                        }
                    });
        }else{
            firestore.collection("posts")
                    .document(postId)
                    .collection("comments")
                    .document(commentDetails.getCommentId())
                    .update(map)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // An update reports success with null, so onCommentAdded must accept a
                            // null comment.
                            commentsListeners.onCommentAdded(null);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            commentsListeners.onError(8002);
                        }
                    });
        }
    }

}
