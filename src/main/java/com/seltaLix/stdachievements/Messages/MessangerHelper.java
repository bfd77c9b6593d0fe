/*
 * Opens a chat with another user. openMessenger reads the signed-in user from FirebaseAuth,
 * derives the pair's conversation id, makes sure its Firestore document exists, then calls
 * startMessenger. MesseangerAdapter calls startMessenger directly for conversations already
 * listed.
 */
package com.seltaLix.stdachievements.Messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the chat between the signed-in user and another user. A pair of users has one
 * conversation, whose id is their two uids, sorted and joined with "_".
 */
public class MessangerHelper {

    /**
     * Creates the conversation document first if it does not exist yet, because sending only
     * updates it. Any failure shows a toast and opens nothing.
     */
    public static void openMessenger(final Context context, final String otherUid) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user or a target there is no pair to name, so it stops with the same
        // toast as a failure.
        if (user == null || otherUid == null) {
            Toast.makeText(context, R.string.messenger_open_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<String> users = Arrays.asList(user.getUid(), otherUid);
        // Sorting makes the id independent of who opens the chat: uids "b7" and "a3" give "a3_b7"
        // from either side. Opening a chat with oneself gives "a3_a3".
        Collections.sort(users);
        final String messangerId = users.get(0) + "_" + users.get(1);
        final DocumentReference ref = FirebaseFirestore.getInstance()
                .collection(MessengerDetails.MESSENGER_KEY).document(messangerId);

        // One listener serves both the read and the write.
        final OnFailureListener onFailure = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(context, R.string.messenger_open_error, Toast.LENGTH_SHORT).show();
            }
        };

        ref.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot doc) {
                // An existing conversation is opened as is, without rewriting its fields.
                if (doc.exists()) {
                    startMessenger(context, otherUid, messangerId);
                    return;
                }
                // users is stored as the sorted list, matching the array-contains queries in
                // MessangerPumper. last_update is written at once, since Firestore's orderBy on
                // that field leaves out documents that lack it, and the new chat would not show in
                // the list.
                Map<String, Object> map = new HashMap<>();
                map.put(MessengerDetails.MESSENGER_USERS, users);
                map.put(MessengerDetails.MESSENGER_HAS_UNREAD, false);
                map.put(MessengerDetails.MESSENGER_LAST_UPDATE, FieldValue.serverTimestamp());
                ref.set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        startMessenger(context, otherUid, messangerId);
                    }
                }).addOnFailureListener(onFailure);
            }
        }).addOnFailureListener(onFailure);
    }

    /**
     * Starts MessangerActivity with the extras it reads. The name is passed only when cached.
     */
    static void startMessenger(Context context, String otherUid, String messangerId) {
        Intent intent = new Intent(context, MessangerActivity.class);
        intent.putExtra("users", otherUid);
        intent.putExtra(MessengerDetails.MESSENGER_KEY, messangerId);
        String name = UserProperties.getInstance().getUserNameFromTemp(otherUid);
        if (name != null)
            intent.putExtra("UserName", name);
        // Starting an activity from a non-Activity context needs the new task flag.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
