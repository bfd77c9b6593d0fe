/*
 * Static helpers read a user's record from the Firestore "users" collection, or the user's
 * profile-picture folder in Firebase Storage, and hand the result to a listener interface declared
 * alongside each of them. Every call is asynchronous: the method returns at once, and the listener
 * fires later from the task's success or failure callback. getPpicRef is the one exception, since
 * it can answer synchronously from a cache. QueryUserTimeLineData chains two reads: the user
 * document, then the user's group through GroupsPumper, copying the user's group entry into the
 * result. Failures reach callers as integer codes, with different codes for different methods and
 * failure points.
 */
package com.seltaLix.stdachievements.Timeline;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.List;

public class DataPumper {

    /**
     * Copies six fields of users/{uid} into a new UserDetails: the document id as uid, plus the
     * phone_num, name, avatar_code, g_id and account_type strings. Fields absent from an existing
     * document come through as null. A document that does not exist gives OnError(25), and a
     * failed read gives OnError(24).
     */
    public static void GetAccountDetails(String uid ,final UserDataListener userDataListener){
        FirebaseFirestore.getInstance().collection("users")
                .document(uid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()){
                            UserDetails userDetails = new UserDetails();

                            userDetails.setUid(documentSnapshot.getId());
                            userDetails.setPhone(documentSnapshot.getString("phone_num"));
                            userDetails.setName(documentSnapshot.getString("name"));
                            userDetails.setAvatarCode(documentSnapshot.getString("avatar_code"));
                            userDetails.setGroupID(documentSnapshot.getString("g_id"));
                            userDetails.setAccountType(documentSnapshot.getString("account_type"));

                            userDataListener.OnPuplateUserData(userDetails);
                        }else {
                            userDataListener.OnError(25);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                userDataListener.OnError(24);


            }
        });

    }



    /**
     * Does the same user read as GetAccountDetails, then looks up the user's group so the result
     * also carries group details, score and badge. The listener hears about success only after
     * both reads finish. The codes are 19 for no document, 18 for a failed read, 16 for no g_id,
     * and 6003 when the group lookup fails or returns null.
     */
    public static void QueryUserTimeLineData(final String uid , final DataPumper.UserDataListener timelineInterface ){
        FirebaseFirestore.getInstance().collection("users")
                .document(uid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()){
                            final UserDetails userDetails = new UserDetails();

                            userDetails.setUid(documentSnapshot.getId());
                            userDetails.setPhone(documentSnapshot.getString("phone_num"));
                            userDetails.setName(documentSnapshot.getString("name"));
                            userDetails.setAvatarCode(documentSnapshot.getString("avatar_code"));
                            userDetails.setGroupID(documentSnapshot.getString("g_id"));
                            userDetails.setAccountType(documentSnapshot.getString("account_type"));

                            // Without g_id there is no group to query, so the timeline cannot be
                            // assembled and error 16 is reported instead of partial data.
                            if (userDetails.getGroupID() != null){

                                GroupsPumper.QueryGroupUsers(userDetails.getGroupID(), new GroupDataInterface() {
                                    @Override
                                    public void RenderData(GroupDetails groupDetails) {
                                        if (groupDetails != null) {

                                           List<UserDetails> usersList = groupDetails.getgUsers();
                                            // take score and badge from this user's entry in the group
                                            for (int i = 0; i < usersList.size();i++){
                                              // Matches the group entries by uid against the
                                              // caller's id. If no entry matches, score and badge
                                              // stay unset. If several match, the last one wins.
                                              if (  usersList.get(i).getUid().equals(uid)){
                                                  userDetails.setScore(usersList.get(i).getScore());
                                                  userDetails.setBadgeIcon(usersList.get(i).getBadgeIcon());
                                              }
                                            }

                                            // The whole GroupDetails is attached, so later code
                                            // can read the group name from the user object.
                                            userDetails.setGroupDetails(groupDetails);
                                            timelineInterface.OnPuplateUserData(userDetails);
                                        } else {
                                            timelineInterface.OnError(6003);
                                        }

                                    }

                                    // Only the single-group callback matters for this query; the
                                    // list and save callbacks are left empty.
                                    @Override
                                    public void RenderData(List<GroupDetails> groupsList) {

                                    }

                                    @Override
                                    public void GroupSaved() {

                                    }

                                    @Override
                                    public void Error(int error) {
                                        // The group's own error code is dropped and replaced by
                                        // 6003, the same code as a null group.
                                        timelineInterface.OnError(6003);

                                    }
                                });

                            }else {
                                timelineInterface.OnError(16);
                            }

                        }else {
                            timelineInterface.OnError(19);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                timelineInterface.OnError(18);

            }
        });


    }

    /**
     * Callback for GetAccountDetails and QueryUserTimeLineData: it receives one filled user record
     * on success, or an integer code on failure.
     */
    public interface UserDataListener {
        void OnPuplateUserData(UserDetails userDetails);
        void OnError(int error);
    }

    /**
     * Reads only the name field. There is no exists() check, so a missing document still reaches
     * onUserNameLoaded with the null that getString returns. Only a failed read gives onError(15).
     */
    public static final void getUserName(String uid ,final UserNameListener userNameListener ){
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        userNameListener.onUserNameLoaded(documentSnapshot.getString("name"));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
           userNameListener.onError(15);
            }
        });
    }



    public interface  UserNameListener{
        void onUserNameLoaded(String name);
        void onError(int errorCode);



    }

    /**
     * Follows the same pattern as getUserName, but for account_type. A missing document yields
     * onAccountTypeLoaded(null), and a failed read gives onError(12).
     */
    public static final void getUserAccType(String uid ,final AccountTypeListener accTypeListener ){
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        accTypeListener.onAccountTypeLoaded(documentSnapshot.getString("account_type"));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                accTypeListener.onError(12);
            }
        });
    }

    public interface  AccountTypeListener{
        void onAccountTypeLoaded(String type);
        void onError(int errorCode);



    }


    /**
     * Resolves the Storage reference of a user's profile picture. A reference cached in
     * UserProperties is delivered synchronously, before any network call. Otherwise
     * users/{uid}/profilepic is listed. Nothing in this method writes to that cache.
     */
    public static final void getPpicRef(String uid ,final PpicListener ppicListener ){
        // use the cached reference if there is one
        StorageReference ref = UserProperties.getInstance().getUserPpicFromTemp(uid);
        if (ref != null){
            ppicListener.onRefLoaded(ref);

            return;

        }

        FirebaseStorage.getInstance().getReference().child("users").child(uid).child("profilepic")
                .listAll()
                .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult listResult) {
                        // An empty folder, a user with no picture, gives error 199.
                        if (listResult.getItems().size() > 0){
                            // Only the first listed file is used; any other files in the folder
                            // are ignored.
                            ppicListener.onRefLoaded(listResult.getItems().get(0));
                        } else ppicListener.onError(199);

                    }

                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Code 198 means the listing itself failed, which keeps it apart from 199 for an
                // empty folder.
                ppicListener.onError(198);

            }
        });

    }

    /**
     * Callback for getPpicRef. onRefLoaded may run inside the getPpicRef call itself on a cache
     * hit, or later from the Storage task.
     */
    public interface PpicListener{
        void onError(int errorCode );
        void onRefLoaded(StorageReference ppicRef);

    }

}
