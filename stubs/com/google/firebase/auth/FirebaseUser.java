// Stand-in for Firebase's com.google.firebase.auth.FirebaseUser: one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        synchronized (auth) {
            return email;
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (auth) {
            if (request.getDisplayName() != null) displayName = request.getDisplayName();
            return Tasks.forResult(null);
        }
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (auth) {
            // Both failures are plain Exceptions with only a message, whereas Firebase fails with
            // FirebaseAuthException subclasses.
            if (credential.email == null || !FirebaseAuth.key(email).equals(FirebaseAuth.key(credential.email)))
                return Tasks.forException(new Exception("The credential belongs to another user."));
            if (!password.equals(credential.password))
                return Tasks.forException(new Exception("The password is wrong."));
            return Tasks.forResult(null);
        }
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (auth) {
            // Neither this nor updatePassword asks for a recent sign-in, whereas Firebase can fail
            // both with FirebaseAuthRecentLoginRequiredException.
            String error = auth.checkEmail(newEmail, this);
            if (error != null) return Tasks.forException(new Exception(error));
            auth.accounts.remove(FirebaseAuth.key(email));
            email = newEmail.trim();
            auth.accounts.put(FirebaseAuth.key(email), this);
            return Tasks.forResult(null);
        }
    }

    public Task<Void> updatePassword(String newPassword) {
        synchronized (auth) {
            String error = FirebaseAuth.checkPassword(newPassword);
            if (error != null) return Tasks.forException(new Exception(error));
            password = newPassword;
            return Tasks.forResult(null);
        }
    }
}
