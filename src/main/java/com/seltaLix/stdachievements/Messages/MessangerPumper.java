/*
 * Firestore snapshot listeners over the messenger collection: QueryMyDialogs streams a user's
 * whole conversation list and GetUnreadMsgsCount streams how many of those conversations wait on
 * that user. Both filter on the users array and turn each document into MessengerDetails through
 * toDetails. Each returns the ListenerRegistration that the caller must remove to stop updates.
 */
package com.seltaLix.stdachievements.Messages;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.seltaLix.stdachievements.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Live Firestore readers for the conversations of a user. A conversation belongs to the users
 * listed in its MESSENGER_USERS field, and the queries ask only for those.
 */
public class MessangerPumper {

    public interface MessangerListener {
        void onReady(List<MessengerDetails> list);

        void onError(int resID);
    }

    public interface UnreadCounterListener {
        void onReady(int count);

        void onError(int err);
    }

    /**
     * The signed-in user's conversations, latest first. Every change calls onReady again with the
     * whole list. Errors pass a string resource id. Returns null when nobody is signed in.
     */
    public static ListenerRegistration QueryMyDialogs(final MessangerListener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The listener hears the error at once, before the method returns null.
        if (user == null) {
            listener.onError(R.string.messenger_load_error);
            return null;
        }
        final String myUid = user.getUid();
        // Documents without last_update are left out by the orderBy.
        return FirebaseFirestore.getInstance().collection(MessengerDetails.MESSENGER_KEY)
                .whereArrayContains(MessengerDetails.MESSENGER_USERS, myUid)
                .orderBy(MessengerDetails.MESSENGER_LAST_UPDATE, Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        // A failed event, or one with no snapshot, reports an error instead of
                        // passing an empty list.
                        if (e != null || snapshots == null) {
                            listener.onError(R.string.messenger_load_error);
                            return;
                        }
                        List<MessengerDetails> list = new ArrayList<>();
                        for (DocumentSnapshot doc : snapshots) {
                            list.add(toDetails(doc, myUid));
                        }
                        listener.onReady(list);
                    }
                });
    }

    /**
     * Live count of uid's conversations whose unread messages came from the other user.
     */
    public static ListenerRegistration GetUnreadMsgsCount(final String uid, final UnreadCounterListener listener) {
        // Same early error and null return as QueryMyDialogs when there is no uid.
        if (uid == null) {
            listener.onError(R.string.messenger_load_error);
            return null;
        }
        return FirebaseFirestore.getInstance().collection(MessengerDetails.MESSENGER_KEY)
                .whereArrayContains(MessengerDetails.MESSENGER_USERS, uid)
                .whereEqualTo(MessengerDetails.MESSENGER_HAS_UNREAD, true)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        if (e != null || snapshots == null) {
                            listener.onError(R.string.messenger_load_error);
                            return;
                        }
                        int count = 0;
                        // Example: three matching chats, two last written by the other user and
                        // one by uid, give a count of 2.
                        for (DocumentSnapshot doc : snapshots) {
                            if (toDetails(doc, uid).isHasUnRead())
                                count++;
                        }
                        listener.onReady(count);
                    }
                });
    }

    private static MessengerDetails toDetails(DocumentSnapshot doc, String myUid) {
        List<?> users = (List<?>) doc.get(MessengerDetails.MESSENGER_USERS);
        MessengerDetails details = new MessengerDetails();
        details.setId(doc.getId());
        // Defaults to myUid, so a conversation of a user with themselves, whose list holds only
        // myUid, still gets an other uid.
        details.setOtherUid(myUid);
        // The uid in the list that differs from myUid wins; with the usual two entries that is the
        // other participant.
        for (Object u : users) {
            if (!myUid.equals(u))
                details.setOtherUid((String) u);
        }
        // A missing has_unread field reads as false.
        details.setHasUnread(Boolean.TRUE.equals(doc.getBoolean(MessengerDetails.MESSENGER_HAS_UNREAD)));
        details.setLastMsgFrom(doc.getString(MessengerDetails.MESSENGER_LAST_MSG_FROM));
        // setLastUpdate stores a formatted duration, not the date.
        details.setLastUpdate(doc.getDate(MessengerDetails.MESSENGER_LAST_UPDATE));
        return details;
    }
}
