/*
 * Reads, marks as read and sends the messages of one conversation, which live in a subcollection
 * under a messenger document in Firestore. Each operation reports through its own small listener
 * interface, which gets either a result or an int error code. setMsgsRead uses one batch so every
 * message flag and the conversation's unread flag change together. sendMsg marks the conversation
 * first and only then adds the message, in two separate writes.
 */
package com.seltaLix.stdachievements.Messages;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSGPumper {

    /**
     * onReady only ever gets a non-empty list; an empty conversation arrives as
     * onError(QUERY_ERROR) instead.
     */
    public interface MsgsListener {
        void onReady(List<Message> messages);

        void onError(int errorCode);
    }


    /**
     * Runs a one-shot read of the whole conversation in ascending time order. Every message is
     * given otherAurhor as its author, whatever its sender field says, and its date can be null
     * for a message whose server timestamp is not set.
     */
    public static void QueryMsgs(String messangerId, final Author otherAurhor, final MsgsListener listener) {
        FirebaseFirestore.getInstance().collection(MessengerDetails.MESSENGER_KEY).document(messangerId)
                .collection(MessageDetails.MESSAGES_KEY).orderBy(Message.MESSAGES_TIME, Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // An empty conversation is reported as error 345, so callers must treat
                        // that code as "no messages" and not as a failure to read.
                        if (!queryDocumentSnapshots.isEmpty()) {
                            List<Message> msgsToAdd = new ArrayList<>();
                            for (DocumentSnapshot doc : queryDocumentSnapshots) {
                                Message msg = new Message(doc.getId(), doc.getString(Message.MESSAGES_BODY), otherAurhor, doc.getDate(Message.MESSAGES_TIME));
                                msgsToAdd.add(msg);
                            }

                            listener.onReady(msgsToAdd);
                        } else {
                            listener.onError(QUERY_ERROR);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError(QUERY_ERROR_NO_NETWORK);
            }
        });
    }

    private static final int QUERY_ERROR = 345;
    private static final int QUERY_ERROR_NO_NETWORK = 346;


    public interface MsgsReadListener {
        void onSet();

        void onError(int errorCode);
    }

    /**
     * Finds the unread messages of the conversation and marks them read together with the
     * conversation's unread flag. When nothing is unread it reports QUERY_ERROR and writes
     * nothing, not even the conversation flag.
     */
    public static void setMsgsRead(final String messangerID, final MsgsReadListener listener) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(MessengerDetails.MESSENGER_KEY).document(messangerID)
                .collection(MessageDetails.MESSAGES_KEY).whereEqualTo(MessageDetails.MESSAGES_ISREADED, false)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            // The batch holds one write per unread message plus one for the
                            // conversation, and it is applied as a whole or not at all. Firestore
                            // rejects a batch of more than 500 writes, and that rejection arrives
                            // here as QUERY_ERROR_NO_NETWORK.
                            WriteBatch batch = db.batch();
                            for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                                batch.update(snapshot.getReference(), MessageDetails.MESSAGES_ISREADED, true);
                            }

                            DocumentReference docRef = db.collection(MessengerDetails.MESSENGER_KEY).document(messangerID);

                            // This is an update, so a missing messenger document makes the whole
                            // batch fail, and no message is marked read either.
                            batch.update(docRef, MessengerDetails.MESSENGER_HAS_UNREAD, false);

                            batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    listener.onSet();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    listener.onError(QUERY_ERROR_NO_NETWORK);
                                }
                            });
                        } else {
                            listener.onError(QUERY_ERROR);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError(QUERY_ERROR_NO_NETWORK);
            }
        });
    }


    public interface MsgListener {
        void onSet(Message msg);

        void onError(int errorCode);
    }


    /**
     * Updates the messenger document first, then adds the message, so a reader who sees the
     * message and marks the conversation read does so after it was marked unread. A missing
     * messenger document fails with QUERY_ERROR_WHILE_SEND and adds nothing.
     */
    public static void sendMsg(final String myUid, final String messangerID, final Message msg, final MsgListener listener) {
        // The time is a server timestamp, so ordering by MESSAGES_TIME follows the server clock.
        // The read flag starts false so that setMsgsRead's query picks the message up.
        final Map<String, Object> msgMap = new HashMap<>();

        msgMap.put(Message.MESSAGES_FROM, myUid);
        msgMap.put(Message.MESSAGES_BODY, msg.getText());
        msgMap.put(Message.MESSAGES_TIME, FieldValue.serverTimestamp());
        msgMap.put(Message.MESSAGES_ISREADED, false);

        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        WriteBatch batch = db.batch();

        DocumentReference docRef = db.collection(MessengerDetails.MESSENGER_KEY).document(messangerID);

        // Sets three fields at once through the varargs form of update: last update time from the
        // server, the unread flag, and who wrote last.
        batch.update(docRef, MessengerDetails.MESSENGER_LAST_UPDATE, FieldValue.serverTimestamp(), MessengerDetails.MESSENGER_HAS_UNREAD, true,
                MessengerDetails.MESSENGER_LAST_MSG_FROM, myUid);

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                db.collection(MessengerDetails.MESSENGER_KEY).document(messangerID)
                        .collection(MessageDetails.MESSAGES_KEY)
                        .add(msgMap)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                // The Message given to onSet carries the device's current time and
                                // the caller's author, not the stored server timestamp or myUid,
                                // so its time can differ slightly from the stored one.
                                listener.onSet(new Message(documentReference.getId(), msg.getText(), msg.getUser(), new Date(System.currentTimeMillis())));
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // 349 means the conversation was marked but the message itself
                                // was not added. 347 means nothing was written.
                                listener.onError(QUERY_ERROR_NOTIME_WHILE_SEND);
                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError(QUERY_ERROR_WHILE_SEND);
            }
        });
    }

    private static final int QUERY_ERROR_WHILE_SEND = 347;

    private static final int QUERY_ERROR_NOTIME_WHILE_SEND = 349;

}
