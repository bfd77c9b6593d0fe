/*
 * Reads and changes the notifications Firestore keeps for each user under
 * notifications/{uid}/notifications. The one-shot calls use the signed-in user's uid from
 * UserProperties and report back through NotificationsListener. Loading builds NotificationDetails
 * from each document, marking read sets the isread field, and deleting removes a document. Any
 * failure reports a fixed code for that operation. A separate live query counts the unread
 * documents for any given uid and pushes the count through NotificationsCount until its
 * registration is removed.
 */
package com.seltaLix.stdachievements.Notifications;

import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY;
import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY_ACTION;
import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY_FROM;
import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY_ISREAD;
import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY_POSTID;
import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY_TASK;
import static com.seltaLix.stdachievements.Notifications.NotificationDetails.NOTIFICATIONS_KEY_TIME;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltaLix.stdachievements.backend.UserProperties;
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

public class NotificationsPumper {


    /**
     * Loads at most the newest 100 notifications, newest first, and passes them to
     * onNotificationsLoaded on success.
     */
    public static void QueryNotifications(final NotificationsListener listener) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String User_id = UserProperties.getInstance().getUserDetails().getUid();
        firestore.collection(NOTIFICATIONS_KEY)
                .document(User_id)
                .collection(NOTIFICATIONS_KEY)
                .orderBy(NOTIFICATIONS_KEY_TIME, Query.Direction.DESCENDING)
                .limit(100)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // A fresh list is built on each call, and with no documents the listener
                        // gets an empty list, not an error.
                        List<NotificationDetails> list = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {

                            NotificationDetails data = new NotificationDetails();
                            data.setId(doc.getId());
                            data.setFromId(doc.getString(NOTIFICATIONS_KEY_FROM));
                            // setAction turns the stored name into a resource id and setTime turns
                            // the date into elapsed-time text, both at load time.
                            data.setAction(doc.getString(NOTIFICATIONS_KEY_ACTION));
                            data.setPostId(doc.getString(NOTIFICATIONS_KEY_POSTID));
                            data.setRead(doc.getBoolean(NOTIFICATIONS_KEY_ISREAD));
                            data.setTime(doc.getDate(NOTIFICATIONS_KEY_TIME));
                            data.setTask(doc.getString(NOTIFICATIONS_KEY_TASK));

                            list.add(data);
                        }

                        listener.onNotificationsLoaded(list);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // Each operation reports its own fixed code, here 998, while marking read
                        // uses 988 and deleting uses 987, so a listener can tell which call
                        // failed.
                        listener.onError(998);
                    }
                });
    }

    /**
     * Sets only isread to true on one document. A Firestore update fails if that document does not
     * exist, which ends in onError(988).
     */
    public static void setNotificationRead(final String Id, final NotificationsListener listener) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String User_id = UserProperties.getInstance().getUserDetails().getUid();
        firestore.collection(NOTIFICATIONS_KEY)
                .document(User_id)
                .collection(NOTIFICATIONS_KEY)
                .document(Id)
                .update(NOTIFICATIONS_KEY_ISREAD, true)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        listener.onNotificationUpdated();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        listener.onError(988);

                    }
                });
    }

    /**
     * Removes one notification document by id and reports either onNotificationDeleted or
     * onError(987).
     */
    public static void deleteNotification(final String Id, final NotificationsListener listener) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String User_id = UserProperties.getInstance().getUserDetails().getUid();
        firestore.collection(NOTIFICATIONS_KEY)
                .document(User_id)
                .collection(NOTIFICATIONS_KEY)
                .document(Id)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        listener.onNotificationDeleted();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        listener.onError(987);

                    }
                });
    }

    // Listens for the number of unread notifications of the given user
    public static ListenerRegistration GetNotificationsCount(String Uid, final NotificationsCount listener) {
        // With a null Uid nothing is registered, null is returned and listener is never called.
        if (Uid != null) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // The listener stays active and fires on every change until the caller removes the
            // returned registration.
            return firestore.collection(NOTIFICATIONS_KEY)
                    .document(Uid)
                    .collection(NOTIFICATIONS_KEY)
                    .whereEqualTo(NOTIFICATIONS_KEY_ISREAD, false)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                            // On a listener error the callback is skipped, so the caller keeps the
                            // last count it received.
                            if (e != null) {
                                return;
                            }

                            // The count is the number of unread documents in the current snapshot,
                            // so three unread give 3 and none give 0.
                            int count = 0;
                            if (queryDocumentSnapshots != null) {
                                count = queryDocumentSnapshots.size();
                            }
                            listener.onCount(count);
                        }
                    });
        }
        return null;
    }


    /**
     * Callbacks for the one-shot calls, and each call invokes exactly one of them, on success or
     * on failure.
     */
    public interface NotificationsListener {
        void onNotificationsLoaded(List<NotificationDetails> list);

        void onNotificationUpdated();

        void onNotificationDeleted();

        void onError(int errorCode);

    }

    /**
     * Receives the live unread count from GetNotificationsCount, once per snapshot.
     */
    public interface NotificationsCount {
        void onCount(int count);
    }
}
