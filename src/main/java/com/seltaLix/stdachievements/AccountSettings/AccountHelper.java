/*
 * Wraps Firebase writes for account settings as static methods that each start one asynchronous
 * operation and return at once, reporting the outcome later through an OnUpdateListener, either
 * onUpdate or onError with a numeric code. Profile methods update fields on the "users" Firestore
 * document keyed by a uid. The email and password methods must first reauthenticate the signed-in
 * user with the current email and password, and only after that succeeds do they issue the actual
 * change. updateAvatar reads the uid from the UserProperties singleton and copies the new value
 * into its cached UserDetails once the server write succeeds.
 */
package com.seltaLix.stdachievements.AccountSettings;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

/**
 * Stateless helper; every method builds its Firestore or FirebaseAuth call from the singleton
 * instances, so nothing is shared between calls except the cached user in UserProperties.
 */
public class AccountHelper {

    /**
     * Overwrites only the "name" field; Firestore's update fails when the document does not exist,
     * so a wrong uid ends in onError(783) instead of creating a new document.
     */
    public static void updateDisplayName(String uid, String name, OnUpdateListener listiner) {
        FirebaseFirestore.getInstance().
                collection("users").
                document(uid).
                update("name", name).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listiner.onUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(783);
                    }
                });
    }

    /**
     * Same pattern as updateDisplayName, writing the "phone_num" field and reporting failure with
     * the shared field-update code.
     */
    public static void updatePhone(String uid, String phone, OnUpdateListener listiner) {
        FirebaseFirestore.getInstance().
                collection("users").
                document(uid).
                update("phone_num", phone).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listiner.onUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(783);
                    }
                });
    }

    /**
     * Same pattern again for the "admin_desc" field; the value is written as given, with no checks
     * here.
     */
    public static void updateAdminDesc(String uid, String desc, OnUpdateListener listiner) {
        FirebaseFirestore.getInstance().
                collection("users").
                document(uid).
                update("admin_desc", desc).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listiner.onUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(783);
                    }
                });
    }

    /**
     * Two chained steps: reauthenticate with the old email and password, then change the login
     * email to newEmail.
     */
    public static void updateEmail(String password, String email, String newEmail, OnUpdateListener listiner) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);
        user.reauthenticate(authCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NotNull Task<Void> task) {
                // A failed reauthentication is detected in the completion listener, not a failure
                // listener, so it is reported as 776 and the return keeps the email change from
                // being attempted.
                if (!task.isSuccessful()) {
                    listiner.onError(776);
                    return;
                }
                // Runs only after reauthentication succeeded, because FirebaseAuth rejects
                // sensitive changes such as the email without a recent sign-in.
                FirebaseAuth.getInstance().
                        getCurrentUser().
                        updateEmail(newEmail).
                        addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NotNull Task<Void> task) {
                                // Success and failure of the same task are split across two
                                // listeners: this one ignores failure, and the failure listener
                                // attached just below reports it as 777, so each outcome reaches
                                // the caller once.
                                if (task.isSuccessful()) {
                                    listiner.onUpdate();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(777);
                    }
                });
            }
        });
    }

    /**
     * Sends the reset mail to whatever address is passed; the send call itself does not depend on
     * a signed-in user.
     */
    public static void resetPWD(String email, OnUpdateListener listiner) {
        FirebaseAuth.getInstance().getCurrentUser();
        FirebaseAuth.getInstance()
                .sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NotNull Task<Void> task) {
                        // As in updateEmail, the failing case is left to the failure listener,
                        // which reports 775.
                        if (task.isSuccessful()) {
                            listiner.onUpdate();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(775);
                    }
                });
    }

    /**
     * Mirrors updateEmail but handles both outcomes of each step inside completion listeners: 888
     * when reauthentication fails, 889 when the password change fails.
     */
    public static void updatePWD(String password, String email, String newPwd, OnUpdateListener listiner) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);
        user.reauthenticate(authCredential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NotNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Uses the user object captured before reauthentication instead of
                            // looking it up again.
                            user.updatePassword(newPwd).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NotNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        listiner.onUpdate();
                                    } else {
                                        listiner.onError(889);
                                    }
                                }
                            });
                        } else {
                            listiner.onError(888);
                        }
                    }
                });
    }

    /**
     * Takes the uid from the cached UserDetails, so it only works after UserProperties has been
     * filled for the signed-in user.
     */
    public static void updateAvatar(String avatar_code, OnUpdateListener listiner) {
        UserDetails userDetails = UserProperties.getInstance().getUserDetails();
        FirebaseFirestore.getInstance()
                .collection("users").
                document(userDetails.getUid()).
                update("avatar_code", avatar_code)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The cache changes only after the server accepted the write, so a failed
                        // update leaves the old avatar code in both places.
                        UserProperties.getInstance().getUserDetails().setAvatarCode(avatar_code);
                        listiner.onUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(788);
                    }
                });
    }

    /**
     * Puts the group id and the group's type into one map so both fields change in a single atomic
     * update; for example, a group whose type is "T" also makes the user's account_type "T".
     */
    public static void moveToGroup(String uid, GroupDetails details, OnUpdateListener listiner) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("g_id",details.getgId());
        map.put("account_type",details.getgType());
        FirebaseFirestore.getInstance().
                collection("users").
                document(uid).
                update(map).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listiner.onUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(783);
                    }
                });
    }
    /**
     * Same as moveToGroup but with fixed values, account type "A" and the group id
     * "ADMINS-GROUP-ID", instead of values read from a GroupDetails.
     */
    public static void moveToAdmins(String uid,OnUpdateListener listiner) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account_type","A");
        map.put("g_id","ADMINS-GROUP-ID");
        FirebaseFirestore.getInstance().
                collection("users").
                document(uid).
                update(map).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listiner.onUpdate();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NotNull Exception e) {
                        listiner.onError(783);
                    }
                });
    }

    /**
     * The error codes distinguish the failing step: 783 for Firestore field updates, 788 for the
     * avatar, 776 and 777 for email, 775 for the reset mail, and 888 and 889 for the password.
     */
    public interface OnUpdateListener {
        /**
         * Called once the requested change has been stored.
         */
        void onUpdate();

        /**
         * Receives one of the codes listed above; several methods share 783, so the code alone
         * does not tell which field failed.
         */
        void onError(int errorCode);
    }
}
