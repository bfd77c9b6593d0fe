/*
 * Wraps FirebaseAuth and Firestore for the signed-in user: reading the current user, signing out
 * and writing the user's profile document. The first constructor takes the UserInterface that
 * setUserData reports to. The second registers an auth state listener and stores no UserInterface,
 * so setUserData needs an instance made with the first.
 */
package com.seltaLix.stdachievements.backend;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

public class UserMan {

    private Context context;
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    private UserInterface userInterface;
    private FirebaseFirestore db;

    public static final int USERINFO_STATE_SUCCESS = 1;
    public static final int USERINFO_STATE_FAILED = 0;

    public UserMan(Context context, UserInterface userInterface) {
        this.context = context;
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        this.userInterface = userInterface;
    }

    public UserMan(Context context, FirebaseAuth.AuthStateListener firebaseAuthListener) {
        this.context = context;
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(firebaseAuthListener);
        db = FirebaseFirestore.getInstance();
    }


    public FirebaseUser getUser() {
        // Reads the current user fresh from FirebaseAuth on each call and keeps it in currentUser.
        currentUser = mAuth.getCurrentUser();
        return currentUser;
    }

    public boolean logout() {
        mAuth.signOut();
        // Returns true when no user remains signed in after signOut.
        return getUser() == null;
    }

    public void setUserData(Map<String, Object> userData, final int errCode) {
        // The target is "users/{uid}" for whoever is signed in at call time, and set replaces that
        // document with exactly the given map.
        String userId = FirebaseAuth.getInstance().getUid();
        db.collection("users").document(userId).set(userData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // errCode is handed back unchanged with either outcome, so the caller can tell
                // which write finished.
                userInterface.userinfoState(USERINFO_STATE_SUCCESS, errCode);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                userInterface.userinfoState(USERINFO_STATE_FAILED, errCode);
            }
        });
    }

}
