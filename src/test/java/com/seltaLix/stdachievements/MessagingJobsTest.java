package com.seltaLix.stdachievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.seltaLix.stdachievements.Electronic.Electronic_activity;
import com.seltaLix.stdachievements.Messages.MessageDetails;
import com.seltaLix.stdachievements.Messages.MessangerActivity;
import com.seltaLix.stdachievements.Messages.MessangerDialogsActivity;
import com.seltaLix.stdachievements.Messages.MessangerHelper;
import com.seltaLix.stdachievements.Messages.MessengerDetails;
import com.seltaLix.stdachievements.backend.MessagingService;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Messaging between two users signed in in turn, conversation lists, unread badges and push. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    private String gid;

    /** Signs out, makes a group and returns the e-mail of a new student in it named name. */
    private String student(String name) {
        if (gid == null) {
            TestData.signOut();
            gid = TestData.group("g", "E", "1");
        }
        String email = TestData.email();
        TestData.user(email, name, "E", gid);
        return email;
    }

    /** Signs email in and loads its profile as the app does; returns its uid. */
    private static String signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        TestData.idle();
        UserProperties.clearInstance();
        UserProperties.getInstance();
        TestData.idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** MessangerHelper.openMessenger from a screen; returns the intent it started. */
    private static Intent openMessenger(String otherUid) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MessangerHelper.openMessenger(host, otherUid);
        TestData.idle();
        return shadowOf(host).getNextStartedActivity();
    }

    private static MessangerActivity chat(Intent intent) {
        MessangerActivity chat = Robolectric.buildActivity(MessangerActivity.class, intent).setup().get();
        TestData.idle();
        return chat;
    }

    /** Opens the chat, sends text and leaves the screen; returns the conversation id. */
    private static String sendAndLeave(Intent intent, String text) {
        ActivityController<MessangerActivity> c = Robolectric.buildActivity(MessangerActivity.class, intent).setup();
        TestData.idle();
        send(c.get(), text);
        c.pause().stop().destroy();
        return intent.getStringExtra(MessengerDetails.MESSENGER_KEY);
    }

    /** Types text into the chat's MessageInput and presses its send button. */
    private static void send(Activity chat, String text) {
        ViewGroup input = (MessageInput) chat.findViewById(R.id.input);
        for (int i = 0; i < input.getChildCount(); i++)
            if (input.getChildAt(i) instanceof EditText) ((EditText) input.getChildAt(i)).setText(text);
        for (int i = 0; i < input.getChildCount(); i++)
            if (input.getChildAt(i) instanceof Button) input.getChildAt(i).performClick();
        TestData.idle();
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** The chat's bubbles, newest first, as "in:" or "out:" plus the text. */
    private static String bubbles(Activity chat) {
        RecyclerView rv = chat.findViewById(R.id.messagesList);
        MessagesListAdapter<?> a = (MessagesListAdapter<?>) rv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getItemCount(); i++)
            sb.append(a.getItemViewType(i) == MessagesListAdapter.VIEW_TYPE_OUTGOING ? "out:" : "in:")
                    .append(firstText(row(rv, i))).append(' ');
        return sb.toString().trim();
    }

    private static DocumentSnapshot conv(String id) {
        return FirebaseFirestore.getInstance().collection(MessengerDetails.MESSENGER_KEY).document(id).get().getResult();
    }

    private static List<DocumentSnapshot> messages(String id) {
        return FirebaseFirestore.getInstance().collection(MessengerDetails.MESSENGER_KEY).document(id)
                .collection(MessageDetails.MESSAGES_KEY).get().getResult().getDocuments();
    }

    private static int color(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /** emailB signs in and sends text to uidA; returns the conversation id. */
    private static String messageFrom(String emailB, String uidA, String text) {
        signIn(emailB);
        return sendAndLeave(openMessenger(uidA), text);
    }

    @Test
    public void openMessengerFindsOrCreatesTheConversationAndOpensChat() {
        String emailB = student("Badr"), emailA = student("Ali");
        String uidB = signIn(emailB), uidA = signIn(emailA);

        Intent intent = openMessenger(uidB);
        String id = uidA.compareTo(uidB) < 0 ? uidA + "_" + uidB : uidB + "_" + uidA;
        assertEquals(MessangerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uidB, intent.getStringExtra("users"));
        assertEquals(id, intent.getStringExtra(MessengerDetails.MESSENGER_KEY));
        DocumentSnapshot doc = conv(id);
        assertTrue(((List<?>) doc.get(MessengerDetails.MESSENGER_USERS)).containsAll(Arrays.asList(uidA, uidB)));
        assertFalse(doc.getBoolean(MessengerDetails.MESSENGER_HAS_UNREAD));
        assertNotNull(doc.getDate(MessengerDetails.MESSENGER_LAST_UPDATE));

        // From the other side the same conversation is found, not created again.
        sendAndLeave(intent, "hi");
        signIn(emailB);
        assertEquals(id, openMessenger(uidA).getStringExtra(MessengerDetails.MESSENGER_KEY));
        assertTrue(conv(id).getBoolean(MessengerDetails.MESSENGER_HAS_UNREAD));
        assertEquals(1, messages(id).size());
    }

    @Test
    public void chatSendsReceivesLiveAndMarksRead() {
        String emailA = student("Ali"), emailB = student("Badr");
        String uidB = signIn(emailB), uidA = signIn(emailA);

        MessangerActivity chatA = chat(openMessenger(uidB));
        assertEquals("Badr", chatA.getTitle().toString());
        send(chatA, "one");
        send(chatA, "two");
        String id = chatA.getIntent().getStringExtra(MessengerDetails.MESSENGER_KEY);
        assertEquals("out:two out:one", bubbles(chatA));
        DocumentSnapshot m = messages(id).get(0);
        assertEquals(uidA, m.getString("from"));
        assertNotNull(m.getDate("time"));
        assertFalse(m.getBoolean("isread"));
        assertTrue(conv(id).getBoolean(MessengerDetails.MESSENGER_HAS_UNREAD));
        assertEquals(uidA, conv(id).getString(MessengerDetails.MESSENGER_LAST_MSG_FROM));

        // B opens it: history oldest first as incoming, and the conversation becomes read.
        signIn(emailB);
        MessangerActivity chatB = chat(openMessenger(uidA));
        assertEquals("Ali", chatB.getTitle().toString());
        assertEquals("in:two in:one", bubbles(chatB));
        assertFalse(conv(id).getBoolean(MessengerDetails.MESSENGER_HAS_UNREAD));

        // B's reply shows as outgoing at once, and live in A's open chat, which marks it read.
        send(chatB, "three");
        assertEquals("out:three in:two in:one", bubbles(chatB));
        assertEquals("in:three out:two out:one", bubbles(chatA));
        assertEquals(uidB, conv(id).getString(MessengerDetails.MESSENGER_LAST_MSG_FROM));
        assertFalse(conv(id).getBoolean(MessengerDetails.MESSENGER_HAS_UNREAD));

        // Stopped and shown again: each message once, and new ones still arrive.
        ActivityController<MessangerActivity> c = Robolectric.buildActivity(MessangerActivity.class, chatB.getIntent()).setup();
        TestData.idle();
        c.pause().stop().restart().resume();
        TestData.idle();
        send(c.get(), "four");
        assertEquals("out:four out:three in:two in:one", bubbles(c.get()));
    }

    @Test
    public void sendingWithoutConversationShowsErrorAndWritesNothing() {
        String emailB = student("Badr"), emailA = student("Ali");
        String uidB = signIn(emailB);
        signIn(emailA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessangerActivity.class)
                .putExtra("users", uidB).putExtra(MessengerDetails.MESSENGER_KEY, "missing-" + uidB);
        send(chat(intent), "lost");
        assertEquals("حدث خطأ اثناء الإرسال حاول مجددا او تأكد من إتصالك بالانترنت", ShadowToast.getTextOfLatestToast());
        assertTrue(messages("missing-" + uidB).isEmpty());
        // Opened without extras: the chat closes instead of crashing.
        assertTrue(Robolectric.buildActivity(MessangerActivity.class).create().get().isFinishing());
    }

    @Test
    public void conversationListShowsLatestFirstMarksUnreadAndOpensChat() {
        String emailB = student("Badr"), emailC = student("Cyrine"), emailA = student("Ali");
        String uidB = signIn(emailB), uidC = signIn(emailC), uidA = signIn(emailA);
        String idB = messageFrom(emailB, uidA, "from B");
        signIn(emailA);
        sendAndLeave(openMessenger(uidC), "to C");

        MessangerDialogsActivity list = Robolectric.buildActivity(MessangerDialogsActivity.class).setup().get();
        TestData.idle();
        RecyclerView rv = list.findViewById(R.id.dialogs_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        View latest = row(rv, 0), unread = row(rv, 1);
        assertEquals("Cyrine", ((TextView) latest.findViewById(R.id.name_textview)).getText().toString());
        assertEquals(color(R.color.white), color(latest)); // unread by C only
        assertEquals("Badr", ((TextView) unread.findViewById(R.id.name_textview)).getText().toString());
        assertEquals(color(R.color.colorHighlight), color(unread));
        assertNotNull(((TextView) unread.findViewById(R.id.name_textview)).getTypeface()); // bold; normal is null
        assertEquals(Utilities.getDurationFromDate(conv(idB).getDate(MessengerDetails.MESSENGER_LAST_UPDATE)),
                ((TextView) unread.findViewById(R.id.timeago_textview)).getText().toString());

        unread.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MessangerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uidB, intent.getStringExtra("users"));
        assertEquals(idB, intent.getStringExtra(MessengerDetails.MESSENGER_KEY));
        assertEquals("Badr", intent.getStringExtra("UserName"));
        chat(intent);
        assertEquals(color(R.color.white), color(row(rv, 1)));
        assertNull(((TextView) row(rv, 1).findViewById(R.id.name_textview)).getTypeface());
    }

    @Test
    public void emptyConversationListSaysSo() {
        signIn(student("Dina"));
        MessangerDialogsActivity list = Robolectric.buildActivity(MessangerDialogsActivity.class).setup().get();
        TestData.idle();
        TextView none = list.findViewById(R.id.noItems);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(list.getString(R.string.no_conversations), none.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.dialogs_list).getVisibility());
    }

    @Test
    public void homeBadgeCountsConversationsUnreadFromOthersUntilRead() {
        String emailB = student("Badr"), emailC = student("Cyrine"), emailA = student("Ali");
        String uidC = signIn(emailC), uidA = signIn(emailA);
        Electronic_activity home = Robolectric.buildActivity(Electronic_activity.class).setup().get();
        TestData.idle();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        TextView badge = toolbar.getMenu().findItem(R.id.msgs_item).getActionView().findViewById(R.id.cart_badge);
        assertEquals(View.GONE, badge.getVisibility());

        sendAndLeave(openMessenger(uidC), "to C"); // A's own unread message does not count
        assertEquals(View.GONE, badge.getVisibility());
        messageFrom(emailB, uidA, "b1");
        messageFrom(emailB, uidA, "b2");
        String idC = messageFrom(emailC, uidA, "c1");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // C opens that chat again: A's older message there does not make C's newest one read
        signIn(emailC);
        chat(openMessenger(uidA));
        assertEquals("2", badge.getText().toString());

        signIn(emailA);
        chat(new Intent(home, MessangerActivity.class).putExtra("users", uidC).putExtra(MessengerDetails.MESSENGER_KEY, idC));
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void pushNotifiesWithSenderNameActionTextAndOpensLauncher() {
        String emailA = student("Ali");
        String uidA = signIn(emailA);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String[] actions = {"comment", "review", "review_task", "message"};
        int[] texts = {R.string.action_comment, R.string.action_review, R.string.action_review_task, R.string.action_message};
        for (int i = 0; i < actions.length; i++) {
            Map<String, String> data = new HashMap<>();
            data.put("a", actions[i]);
            data.put("f", uidA);
            Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data, 1000L));
            TestData.idle();
            Notification n = shadowOf(nm).getNotification(16);
            assertEquals("StdAndroid", n.getChannelId());
            assertEquals("Ali", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(RuntimeEnvironment.getApplication().getString(texts[i]), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Launcher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(1, shadowOf(nm).size());
        assertEquals(2131755043, R.raw.tada);
    }
}
