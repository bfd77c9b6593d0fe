/*
 * Reads and writes the blocked state of documents in the Firestore users collection. Blocking
 * moves a user's g_id to a fixed blocked group id and saves the previous group in old_g_id. Query
 * lists every user whose g_id is that id, pairing each document id with its saved group.
 * Unblocking writes a given group back to g_id. All calls are asynchronous, and results arrive
 * through listener callbacks, with failures reduced to fixed numeric codes.
 */
package com.seltaLix.stdachievements.BlockedList;

import androidx.annotation.NonNull;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockedListPumber {

    public static void Query(final Listener listener) {
        // Matches only documents whose g_id is exactly the blocked id; results come in whatever
        // order Firestore returns them.
        FirebaseFirestore.getInstance().collection("users").whereEqualTo("g_id", "BLOCKED-GROUP-ID").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        // An empty result gives an empty list through onData, not an error.
                        List<UserDetails> list = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : querySnapshot) {
                            UserDetails user = new UserDetails();
                            user.setUid(doc.getId());
                            // getString returns null when old_g_id is missing, and that null
                            // becomes the group later restored by unblocking.
                            user.setGroupID(doc.getString("old_g_id"));
                            list.add(user);
                        }
                        listener.onData(list);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The exception is dropped, so callers only ever see code 146.
                listener.onError(146);
            }
        });
    }

    public static void blockUser(String userId, String old_group, final BlockListener listiner) {
        Map<String, Object> fields = new HashMap<>();
        // Both fields are written in one update, so the saved group and the blocked marker change
        // together; update fails if the document does not exist.
        fields.put("g_id", "BLOCKED-GROUP-ID");
        fields.put("old_g_id", old_group);
        FirebaseFirestore.getInstance().collection("users").document(userId).update(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void ig) {
                        listiner.onSet();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listiner.onError(783);
            }
        });
    }

    public static void unBlockUser(String userId, String last_group, final BlockListener listiner) {
        Map<String, Object> fields = new HashMap<>();
        // Only g_id is written, so old_g_id stays on the document after unblocking.
        fields.put("g_id", last_group);
        FirebaseFirestore.getInstance().collection("users").document(userId).update(fields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void ig) {
                        listiner.onSet();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Reports the same code as blockUser, so a caller cannot tell from the code alone
                // which operation failed.
                listiner.onError(783);
            }
        });
    }

    public interface BlockListener {
        void onSet();

        void onError(int errCode);
    }

    public interface Listener {
        void onData(List<UserDetails> data);

        void onError(int errCode);
    }
}
