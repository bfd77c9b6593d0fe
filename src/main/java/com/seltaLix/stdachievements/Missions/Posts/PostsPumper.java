/*
 * Reads and writes post documents in the Firestore "posts" collection and links them to attachment
 * folders in Storage. setPost uploads any attachments through FilesServer first, then writes the
 * document with the upload folder name once all uploads succeed. removePost deletes the document
 * and then the files in that folder. QueryPosts loads one user's posts for one task, newest first,
 * and SetReview writes a review map onto an existing post. Each method returns at once and reports
 * through its listener, using a distinct int error code for each failure point.
 */
package com.seltaLix.stdachievements.Missions.Posts;

import androidx.annotation.NonNull;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesDetails;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesServer;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostsPumper {

    /**
     * The review is stored as a nested map under post_review. Firestore's update fails if the
     * document does not exist, and it replaces any earlier review as a whole.
     */
    public static void SetReview(String userID, String postId, final PostsDetails.ReviewDetails reviewDetails, final ReviewListener listener) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("review_by", reviewDetails.getReviewBy());
        // The server fills in review_date, and that value is not read back here, so on success the
        // local copy gets the device time instead.
        map.put("review_date", FieldValue.serverTimestamp());
        map.put("review_mark", reviewDetails.getReviewMark());
        map.put("review_notes", reviewDetails.getReviewNotes());

        db.collection("posts")
                .document(postId)
                .update("post_review", map)

                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        reviewDetails.setReviewDate(new Date());
                        listener.onReviewSet(reviewDetails);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(5569);
                    }
                });

    }

    public static void removePost(final PostsDetails post, final OnPostDelete listner) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("posts")
                .document(post.getPostId())
                .delete()

                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Files are looked up under users/<postedBy>/posts/<post_attachs_folder>.
                        if (post.getPostAttachFolder() == null) { listner.onPostDeleted(); return; }
                        // Files are deleted only after the document delete succeeds. Code 5567
                        // means the file cleanup failed even though the post itself is already
                        // gone, while 5568 means the document delete failed.
                        FilesServer.deleteAllFiles(post.getPostedBy(), post.getPostAttachFolder(), new FilesServer.FilesDelete() {
                            @Override
                            public void onFilesDelete() {
                                listner.onPostDeleted();
                            }

                            @Override
                            public void onFailed() {
                                listner.onError(5567);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listner.onError(5568);
                    }
                });



    }

    /**
     * getFiles must return a list, not null. With an empty list the document is written right away
     * and has no post_attachs_folder field.
     */
    public static void setPost(final PostsDetails post, final OnPostShared listner) {

        final HashMap<String, Object> postMap = new HashMap<>();

        postMap.put("post_body", post.getPostBody());
        // The server's time is stored, and QueryPosts orders posts by this field.
        postMap.put("post_date", FieldValue.serverTimestamp());
        postMap.put("task", post.getTaskId());
        postMap.put("posted_by", post.getPostedBy());

        final FirebaseFirestore db = FirebaseFirestore.getInstance();


        List<FilesDetails> files = post.getFiles();
        if (files.size() > 0) {

            FilesServer server = new FilesServer(files, post.getPostedBy());

            server.setListener(new FilesServer.FileUploader() {
                @Override
                public void onUploadProgress(int progress, int max) {
                    listner.onProgress(progress, max);
                }

                @Override
                public void onUploadFinished(List<FilesDetails> files, String dirName) {
                    // The post's file list is replaced by the uploaded files, in the order the
                    // uploads completed.
                    post.setFiles(files);
                    // The folder name is the only link from the document to its files; removePost
                    // reads it back to delete them.
                    postMap.put("post_attachs_folder", dirName);


                    db.collection("posts").add(postMap)
                            .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    listner.onPostShared();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Code 112 means the document write failed, in both branches;
                                    // 113 means an attachment upload failed, in which case no
                                    // document is written.
                                    listner.onError(112);
                                }
                            });
                }

                @Override
                public void onUploadFailed() {
                    listner.onError(113);
                }
            });
            server.uploadFiles();
        } else {


            db.collection("posts").add(postMap)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            listner.onPostShared();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            listner.onError(112);
                        }
                    });

        }

    }

    /**
     * Two equality filters plus ordering on a third field need a Firestore composite index;
     * without one the query fails and the listener gets 8001.
     */
    public static void QueryPosts(final PostsListeners listeners, final String userID, String taskId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("posts")
                .whereEqualTo("posted_by", userID)
                .whereEqualTo("task", taskId)
                .orderBy("post_date", Query.Direction.DESCENDING)
                .get()

                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<PostsDetails> postsDetails = new ArrayList<>();

                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {

                            PostsDetails post = new PostsDetails();

                            post.setPostId(doc.getId());
                            // posted_by is not read from the document; the queried userID fills
                            // it, and it matches because of the filter.
                            post.setPostedBy(userID);
                            post.setPostBody(doc.getString("post_body"));
                            // getDate returns null when post_date is absent.
                            post.setPostDate(doc.getDate("post_date"));
                            post.setTaskId(doc.getString("task"));
                            post.setPostAttachFolder(doc.getString("post_attachs_folder"));

                            // A post without a review has no post_review field, so map is null and
                            // no review is set, which the deletable check below relies on.
                            Map<String, Object> map = (Map<String, Object>) doc.get("post_review");
                            if (map != null) {
                                PostsDetails.ReviewDetails review = new PostsDetails.ReviewDetails();

                                review.setReviewBy((String) map.get("review_by"));
                                // SetReview writes review_date with serverTimestamp, so it comes
                                // back as a Timestamp.
                                Timestamp reviewDate = (Timestamp) map.get("review_date");
                                review.setReviewDate(reviewDate.toDate());
                                review.setReviewNotes((String) map.get("review_notes"));
                                // Firestore returns stored integers as Long, so the mark goes
                                // through toString and parseInt: a stored 7 becomes "7" and then
                                // 7.
                                String mark = map.get("review_mark").toString();
                                review.setReviewMark(Integer.parseInt(mark));

                                post.setReview(review);
                            }


                            UserDetails user = UserProperties.getInstance().getUserDetails();

                            // Admins may delete any post; owners only while it has no review
                            if (user.isAdmin() || (user.getUid().equals(post.getPostedBy()) && post.getReview() == null)) {
                                // For example, an owner's reviewed post is not deletable, while an
                                // admin can delete a post whether or not it has a review.
                                post.setDeletable(true);
                            } else {
                                post.setDeletable(false);
                            }

                            postsDetails.add(post);
                        }

                        // Called once with every matching post, or with an empty list when none
                        // match.
                        listeners.onPostsLoaded(postsDetails);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listeners.onError(8001);
                    }
                });
    }

    public interface ReviewListener {
        void onReviewSet(PostsDetails.ReviewDetails reviewDetails);

        void onError(int errorCode);
    }

    public interface OnPostShared {
        void onPostShared();

        void onError(int errorCode);

        void onProgress(int progress, int max);
    }

    public interface OnPostDelete {
        void onPostDeleted();

        void onError(int errorCode);
    }

    public interface PostsListeners {
        void onPostsLoaded(List<PostsDetails> posts);

        void onError(int errorCode);
    }
}
