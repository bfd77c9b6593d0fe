/*
 * Shows a live two-person chat for the messenger id passed in the Intent. onCreate checks the
 * extras, sets the title, builds the ChatKit adapter and input, and prepares an ascending-time
 * query. onStart attaches a snapshot listener that fills the list and clears the conversation's
 * unread flag, and onStop removes it. Sending goes through MSGPumper.sendMsg, and a sent message
 * appears only when the listener reports its new document.
 */
package com.seltaLix.stdachievements.Messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.DataPumper;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Date;
import java.util.List;

public class MessangerActivity extends AppCompatActivity implements MSGPumper.MsgsListener {

    private DocumentSnapshot lastVisible;
    private int currentPage = 0;
    private final static int TOTAL_ITEM_EACH_LOAD = 10;

    private MessagesListAdapter<Message> adapter;
    private String uid, messangerId, UserName;
    private Author otherAurhor, meAurhor;

    FirebaseFirestore db;

    private MessagesList messagesList;

    private MessageInput inputView;


    /**
     * Wraps the base context with ViewPump before anything else uses it, so views inflated by this
     * activity pass through ViewPump's interceptors.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_messanger);


        Utilities.coloActivity(this, UserProperties.getInstance().getUserDetails().getAccountType());

        uid = UserProperties.getInstance().getUserDetails().getUid();
        meAurhor = new Author(uid, "سعيد يوسف", "");

        messagesList = findViewById(R.id.messagesList);
        messagesList.forceLayout();

        inputView = findViewById(R.id.input);

        Intent intent = getIntent();
        // Both the "users" and MESSENGER_KEY extras are needed. Without either, finish() is
        // called and onCreate stops there.
        if (intent.getExtras() != null) {
            // The "users" extra holds the other participant's id; it becomes otherAurhor's id and
            // is used to look up the title.
            userId = intent.getExtras().getString("users");
            messangerId = intent.getExtras().getString(MessengerDetails.MESSENGER_KEY);
            UserName = intent.getExtras().getString("UserName");

            // Without a name extra the title is loaded asynchronously, so the default title shows
            // until DataPumper answers, and an error answer shows the unknown string.
            if (UserName == null || UserName.isEmpty())
                DataPumper.getUserName(userId, new DataPumper.UserNameListener() {
                    @Override
                    public void onUserNameLoaded(String name) {
                        setTitle(name);
                    }

                    @Override
                    public void onError(int errorCode) {
                        setTitle(R.string.unkown);
                    }
                });
            else
                setTitle(UserName);


            if (userId != null && messangerId != null) {
                otherAurhor = new Author(userId, "رامي خليل", "");
                RefreshMsgs();
            } else { finish(); return; }

        } else { finish(); return; }

        // ChatKit compares each message author's id with the sender id given here to decide which
        // messages show as outgoing; meAurhor carries uid, so the user's own messages match.
        adapter = new MessagesListAdapter<>(uid, new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {

            }
        });

        adapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        });

        messagesList.setAdapter(adapter);

        inputView.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // The input is not added to the adapter here. sendMsg stores uid as the sender,
                // and the snapshot listener later reports the new document as ADDED and maps it to
                // meAurhor. The author passed here reaches only the Message given to onSet, which
                // does nothing.
                Message msg = new Message(null, input.toString(), otherAurhor, null);

                MSGPumper.sendMsg(uid, messangerId, msg, new MSGPumper.MsgListener() {
                    @Override
                    public void onSet(Message msg) {

                    }

                    @Override
                    public void onError(int errorCode) {
                        Toast.makeText(MessangerActivity.this, "حدث خطأ اثناء الإرسال حاول مجددا او تأكد من إتصالك بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                });

                return true;
            }
        });

        db = FirebaseFirestore.getInstance();
        // Built at the end of onCreate because it needs messangerId, which is only known once the
        // extras check has passed; onStart then listens on this query.
        messagesQuery = db.collection(MessengerDetails.MESSENGER_KEY)
                .document(messangerId)
                .collection(Message.MESSAGES_KEY)
                .orderBy(Message.MESSAGES_TIME, Query.Direction.ASCENDING);
    }


    private Query messagesQuery;


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    private ListenerRegistration listenerRegistration;

    @Override
    protected void onStart() {
        super.onStart();
        // The first snapshot reports every existing message as ADDED, so the full history loads
        // here, into a list emptied first. Later snapshots carry only changes, and MODIFIED or
        // REMOVED changes are ignored.
        adapter.clear();
        listenerRegistration = messagesQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException error) {
                if (error != null) {
                    Toast.makeText(MessangerActivity.this, R.string.messenger_load_error, Toast.LENGTH_SHORT).show();
                    return;
                } else if (snapshots != null && !snapshots.isEmpty()) {


                    lastVisible = snapshots.getDocuments()
                            .get(0);


                    // Changes arrive in ascending time order and each goes to the start, so the
                    // newest ends first. For example, messages at t1, t2 and t3 end as t3, t2, t1.
                    for (DocumentChange dc : snapshots.getDocumentChanges()) {
                        if (dc.getType() == DocumentChange.Type.ADDED) {

                            // A message just written with a server timestamp can arrive before the
                            // server has set it, and it then reads as null; the device's current
                            // time is shown instead.
                            Date time = dc.getDocument().getDate(Message.MESSAGES_TIME);
                            if (time == null)
                                time = new Date(System.currentTimeMillis());

                            Author from;

                            // A missing sender field reads as null and counts as the other side's
                            // message, so the null check comes before equals.
                            if (dc.getDocument().getString(Message.MESSAGES_FROM) != null && dc.getDocument().getString(Message.MESSAGES_FROM).equals(uid)) {
                                from = meAurhor;
                            } else {
                                from = otherAurhor;
                            }

                            Message msg = new Message(dc.getDocument().getId(), dc.getDocument().getString(Message.MESSAGES_BODY)
                                    , from, time);


                            adapter.addToStart(msg, true);

                            adapter.notifyDataSetChanged();
                        }
                    }

                    // the unread flag belongs to the newest message, so it is cleared only when
                    // the other side wrote that one
                    if (!uid.equals(snapshots.getDocuments().get(snapshots.size() - 1).getString(Message.MESSAGES_FROM)))
                        db
                                .collection(MessengerDetails.MESSENGER_KEY)
                                .document(messangerId).update(MessengerDetails.MESSENGER_HAS_UNREAD, false);


                }


            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the listener added in onStart, so each start adds exactly one listener, and
        // the adapter cleared there is refilled from that one listener's first snapshot.
        listenerRegistration.remove();
    }

    @Override
    public void onReady(List<Message> messages) {

        // Messages delivered through MSGPumper.MsgsListener are appended at the end, the side
        // opposite to where the live listener puts new ones.
        adapter.addToEnd(messages, true);

    }

    private void RefreshMsgs() {
    }

    @Override
    public void onError(int errorCode) {

    }
}
