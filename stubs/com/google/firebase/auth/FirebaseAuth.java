// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth: e-mail/password accounts kept in
// memory for the process; one signed-in user at a time.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    final Map<String, FirebaseUser> accounts = new HashMap<>(); // key: lower-case e-mail
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final List<String> resetEmails = new ArrayList<>();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized String getUid() {
        return current == null ? null : current.getUid();
    }

    /**
     * The returned task is already complete, while Firebase's finishes later. A bad e-mail or a
     * short password fails with a plain Exception, not FirebaseAuthInvalidCredentialsException or
     * FirebaseAuthWeakPasswordException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email, password);
        String error = checkEmail(email, null);
        if (error == null) error = checkPassword(password);
        if (error != null) return Tasks.forException(accounts.containsKey(key(email))
                ? new FirebaseAuthUserCollisionException(error) : new Exception(error));
        StringBuilder uid = new StringBuilder();
        SecureRandom r = new SecureRandom();
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 28; i++) uid.append(abc.charAt(r.nextInt(abc.length())));
        FirebaseUser user = new FirebaseUser(this, uid.toString(), email, password);
        accounts.put(key(email), user);
        setCurrent(user);
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * A missing account or a wrong password fails at once with a plain Exception, where Firebase
     * fails later with FirebaseAuthInvalidUserException or
     * FirebaseAuthInvalidCredentialsException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email, password);
        FirebaseUser user = accounts.get(key(email));
        if (user == null) return Tasks.forException(new Exception("There is no account with this e-mail address."));
        if (!user.password.equals(password)) return Tasks.forException(new Exception("The password is wrong."));
        setCurrent(user);
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        setCurrent(null);
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !accounts.containsKey(key(email)))
            return Tasks.forException(new Exception("There is no account with this e-mail address."));
        resetEmails.add(email);
        return Tasks.forResult(null);
    }

    /** Not in the real API: the addresses sendPasswordResetEmail accepted, oldest first. */
    public synchronized List<String> getSentPasswordResetEmails() {
        return new ArrayList<>(resetEmails);
    }

    private void setCurrent(FirebaseUser user) {
        current = user;
        for (AuthStateListener l : listeners) notify(l);
    }

    private void notify(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static void checkNotEmpty(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            throw new IllegalArgumentException("Given String is empty or null");
    }

    /** Returns why email cannot be used by user (null: a new account), or null if it can. */
    String checkEmail(String email, FirebaseUser user) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return "The e-mail address is badly formatted.";
        FirebaseUser owner = accounts.get(key(email));
        if (owner != null && owner != user) return "The e-mail address is already used by another account.";
        return null;
    }

    static String checkPassword(String password) {
        return password == null || password.length() < 6
                ? "The password is invalid: it must have at least 6 characters." : null;
    }
}
