/*
 * Robolectric tests that drive the administrator's home screen and the admins list against the
 * Firestore, Auth and Storage instances the tests run with. The static helpers build state first:
 * admin signs out, creates an admin and reloads the UserProperties singleton, put and field write
 * and read single documents, and pic uploads a profile picture. Each helper ends with
 * TestData.idle so pending callbacks finish before the next step. Each test then builds an
 * activity, changes data while it is live, and checks tabs, badges, list rows, backgrounds and the
 * Intent each tap starts.
 */
package com.seltaLix.stdachievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.seltaLix.stdachievements.AccountSettings.Account_activity;
import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.Adminstrator.Admins.AdminsActivity;
import com.seltaLix.stdachievements.Messages.MessangerActivity;
import com.seltaLix.stdachievements.Missions.Posts.PostsActivity;
import com.seltaLix.stdachievements.RegCodes.RegCodesManager_activity;
import com.seltaLix.stdachievements.backend.UserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The admin's home: tabs and badges, drawer, requests, inbox and the admins list (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h9000dp")
public class AdminJobsTest {

    // helpers, also used by the other Admin* tests

    /** Signs in a new admin (with a description) and loads the profile as the app does. */
    static String admin(String name) {
        // Signing out first clears any earlier session before TestData.user signs in the new
        // account.
        TestData.signOut();
        String uid = TestData.user(TestData.email(), name, "A", "ADMINS-GROUP-ID");
        // The description is stored under admin_desc as "desc " plus the name, e.g. "desc Head
        // Admin", and the drawer header and admins list tests compare against that exact text.
        put("users/" + uid, "admin_desc", "desc " + name);
        loadProfile();
        return uid;
    }

    static void loadProfile() {
        // Clearing the singleton before getInstance forces a fresh read of the signed-in user's
        // profile instead of reusing one cached for an earlier user; idle lets that read's
        // callbacks finish.
        UserProperties.clearInstance();
        UserProperties.getInstance();
        TestData.idle();
    }

    /** Writes the pairs (field, value, ...) into the document at path, creating it if needed. */
    static void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // kv alternates field names and values, so an odd count indexes past the end at kv[i + 1],
        // and a name that is not a String fails the cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        // path must be a collection and a document id, e.g. "requests/r-abc" gives collection
        // requests and document r-abc; any further segments are ignored.
        String[] p = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        // update only changes an existing document; when that task did not succeed, set creates
        // the document holding just these fields.
        if (!ref.update(m).isSuccessful()) ref.set(m);
        // Idling here lets snapshot listeners in a live activity react, which is how the tests see
        // badges and lists change right after a put.
        TestData.idle();
    }

    static Object field(String path, String field) {
        String[] p = path.split("/");
        // A one-slot array lets the lambda hand back the result, since a lambda can only capture
        // effectively final locals.
        final Object[] out = new Object[1];
        FirebaseFirestore.getInstance().collection(p[0]).document(p[1]).get()
                .addOnSuccessListener(d -> out[0] = d.get(field));
        TestData.idle();
        // Returns null when the document or field is missing, or when the get has not succeeded by
        // the time idle returns.
        return out[0];
    }

    /** Lays out every row of rv and returns the one showing text, or null. */
    static View row(RecyclerView rv, String text) {
        TestData.idle();
        // The 30000-pixel height is what makes all rows children at once; at screen height only
        // the first few would be attached and searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 30000);
        TestData.idle();
        // Only direct children are returned, so the result is the whole row view, which tests then
        // click or read the background of.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (find(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        return null;
    }

    static TextView find(View v, String text) {
        // Depth-first search on the exact whole text; the first match in child order wins, and a
        // partial or differently cased text is not found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Gives uid a profile picture in storage. */
    static void pic(String uid) throws Exception {
        java.io.File f = java.io.File.createTempFile("ppic", ".png");
        // The bytes are arbitrary; the tests only check that getUserPpicFromTemp returns something
        // for the uid, not that the image decodes.
        java.nio.file.Files.write(f.toPath(), new byte[]{1, 2, 3});
        // The picShown assertions depend on the screens finding the picture under
        // users/<uid>/profilepic/.
        FirebaseStorage.getInstance().getReference().child("users/" + uid + "/profilepic/p.png").putFile(Uri.fromFile(f));
        TestData.idle();
    }

    static boolean picShown(String uid) {
        return UserProperties.getInstance().getUserPpicFromTemp(uid) != null;
    }

    static String chatId(String a, String b) {
        // The lower id by String order comes first, so both users derive the same chat document
        // id; e.g. "b1" and "a9" give "a9_b1" from either side.
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    static Admin_activity home() {
        // setup runs create, start, postCreate, resume and visible, so the tabs and their
        // fragments exist before idle lets their first queries return.
        Admin_activity a = Robolectric.buildActivity(Admin_activity.class).setup().get();
        TestData.idle();
        return a;
    }

    static RecyclerView list(Admin_activity a, int page, int id) {
        // page indexes the fragment manager's list, so the tests assume the tab pages appear there
        // in tab order (1 is requests, 2 is inbox); getView is null if that page has no view yet.
        return a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
    }

    @Test
    public void homeHasThreeTabsBadgesDrawerHeaderAndDrawerItems() throws Exception {
        // The other user is created before the admin because admin signs out and signs in its new
        // account, leaving the admin as the current user.
        String other = TestData.user(TestData.email(), "Inbox Friend", "E", "none");
        String me = admin("Head Admin");
        pic(me);
        // The listener count taken before the home opens is the baseline it must return to after
        // destroy.
        int listeners = TestData.listeners();
        ActivityController<Admin_activity> c = Robolectric.buildActivity(Admin_activity.class).setup();
        Admin_activity a = c.get();
        TestData.idle();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(a.getString(R.string.menu_groups), tabs.getTabAt(0).getText());
        assertEquals(a.getString(R.string.menu_requests), tabs.getTabAt(1).getText());
        assertEquals(a.getString(R.string.menu_inbox), tabs.getTabAt(2).getText());

        BadgeDrawable requests = tabs.getTabAt(1).getOrCreateBadge();
        // Starting from the badge's current count keeps the check independent of requests left by
        // other tests; a hidden badge counts as zero.
        int before = requests.isVisible() ? requests.getNumber() : 0;
        put("requests/r-" + me, "posted_by", other, "time", new Date(), "isread", false, "task_id", "t1-m1-l3", "account_type", "E");
        put("requests/r2-" + me, "posted_by", other, "time", new Date(), "isread", false, "task_id", "t2-m1-l3", "account_type", "E");
        // This request is already read, so only two raise the badge: before plus 2, not 3.
        put("requests/r3-" + me, "posted_by", other, "time", new Date(), "isread", true, "task_id", "t3-m1-l3", "account_type", "E");
        assertTrue(requests.isVisible());
        assertEquals(before + 2, requests.getNumber());


        NavigationView nav = a.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Head Admin", ((TextView) header.findViewById(R.id.nav_userNmae)).getText().toString());
        assertEquals("desc Head Admin", ((TextView) header.findViewById(R.id.nav_about)).getText().toString());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(),
                ((TextView) header.findViewById(R.id.nav_userEmail)).getText().toString());
        assertTrue(picShown(me));

        // items and screens are paired by index; getNextStartedActivity consumes each start, so
        // every check sees only the start caused by its own tap.
        int[] items = {R.id.nav_regCodes_manager, R.id.nav_admins, R.id.nav_myacc, R.id.nav_about};
        Class<?>[] screens = {RegCodesManager_activity.class, AdminsActivity.class, Account_activity.class, About_activity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        c.pause().stop().destroy();
        assertEquals(listeners, TestData.listeners()); // its tabs' live lists go with it
        TestData.signOut(); // a closed home no longer opens the login
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void requestsTabListsUnreadRequestsAndATapMarksReadAndOpensThePosts() throws Exception {
        String poster = TestData.user(TestData.email(), "Request Poster", "E", "none");
        pic(poster);
        admin("Requests Admin");
        // Three hours back gives a stable duration; the row is compared with
        // Utilities.getDurationFromDate of the same time, so the exact wording does not matter.
        Date time = new Date(System.currentTimeMillis() - 3 * 3600_000L);
        String id = "r-" + poster;
        put("requests/" + id, "posted_by", poster, "time", time, "isread", false, "task_id", "t2-m1-l3", "account_type", "E");
        Admin_activity a = home();
        // Page 1 is the requests tab.
        RecyclerView rv = list(a, 1, R.id.notifications_list);
        View row = row(rv, "Request Poster");
        assertEquals(View.VISIBLE, rv.getVisibility());
        // The row text is the makepost string directly followed by the title the test expects for
        // task t2-m1-l3.
        assertNotNull(find(row, a.getString(R.string.makepost) + "تحليل المشكلة التعليمية"));
        assertNotNull(find(row, Utilities.getDurationFromDate(time)));
        assertTrue(picShown(poster));

        row.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("t2-m1-l3", i.getStringExtra("task_id"));
        assertEquals(poster, i.getStringExtra("user_id"));
        assertEquals("E", i.getStringExtra("account_type"));
        // The tap must write isread true back to the request document; the list then drops the
        // row, so a null row shows only unread requests are listed.
        assertEquals(true, field("requests/" + id, "isread"));
        assertNull(row(rv, "Request Poster"));
    }

    @Test
    public void inboxListsConversationsBadgesUnreadAndATapOpensTheChatThatReadsIt() throws Exception {
        String friend = TestData.user(TestData.email(), "Chatty Friend", "E", "none");
        pic(friend);
        String quiet = TestData.user(TestData.email(), "Quiet Friend", "G", "none");
        String me = admin("Inbox Admin");
        // the admin's own unread message: no badge
        put("messenger/" + chatId(me, quiet), "users", Arrays.asList(me, quiet), "has_unread", true,
                "last_msg_from", me, "last_update", new Date());
        Admin_activity a = home();
        BadgeDrawable badge = ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).getOrCreateBadge();
        // The badge stays hidden because the only unread chat's last message came from the admin.
        assertFalse(badge.isVisible());

        Date time = new Date(System.currentTimeMillis() - 5 * 60_000L);
        // A message from the friend is added to the chat's messages subcollection; the put below
        // then marks the chat unread with last_msg_from friend, which is what must raise the badge
        // to 1.
        FirebaseFirestore.getInstance().collection("messenger").document(chatId(me, friend)).collection("messages")
                .add(StudentHomeTest.map("from", friend, "body", "hi", "time", time));
        put("messenger/" + chatId(me, friend), "users", Arrays.asList(me, friend), "has_unread", true,
                "last_msg_from", friend, "last_update", time);
        assertTrue(badge.isVisible());
        assertEquals(1, badge.getNumber());
        RecyclerView rv = list(a, 2, R.id.messengerList);
        // read is the quiet chat: has_unread is true but the last message is the admin's own, so
        // it must not be shown as unread.
        View unread = row(rv, "Chatty Friend"), read = row(rv, "Quiet Friend");
        assertNotNull(find(unread, Utilities.getDurationFromDate(time)));
        assertTrue(picShown(friend));
        int highlight = a.getResources().getColor(R.color.colorHighlight);
        // The unread row uses the highlight color and a bold name; the quiet row must not be
        // highlighted.
        assertEquals(highlight, ((ColorDrawable) unread.getBackground()).getColor());
        assertEquals(Typeface.BOLD, find(unread, "Chatty Friend").getTypeface().getStyle());
        assertFalse(highlight == ((ColorDrawable) read.getBackground()).getColor());

        unread.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MessangerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(friend, i.getStringExtra("users"));
        assertEquals(chatId(me, friend), i.getStringExtra("messenger"));
        // Opening the chat screen with the started Intent and idling must clear the unread state,
        // which hides the badge on the still-open home.
        Robolectric.buildActivity(MessangerActivity.class, i).setup();
        TestData.idle();
        assertFalse(badge.isVisible());
    }

    @Test
    public void adminsListHighlightsMeAndATapOnAnotherAdminOpensAChat() throws Exception {
        // The second admin call signs in "Listing Admin", so me is the current user and other is
        // just another admin in the list.
        String other = admin("Other Admin");
        pic(other);
        String me = admin("Listing Admin");
        AdminsActivity act = Robolectric.buildActivity(AdminsActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.adminList);
        View mine = row(rv, "Listing Admin"), theirs = row(rv, "Other Admin");
        assertNotNull(find(theirs, "desc Other Admin"));
        assertTrue(picShown(other));
        int highlight = act.getResources().getColor(R.color.colorHighlight);
        // The current admin's own row is highlighted and the other admin's row is not.
        assertEquals(highlight, ((ColorDrawable) mine.getBackground()).getColor());
        assertFalse(highlight == ((ColorDrawable) theirs.getBackground()).getColor());

        theirs.performClick();
        // idle lets the tap's callbacks run; afterwards the document chatId(me, other) must exist
        // with both uids in users.
        TestData.idle();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(MessangerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(other, i.getStringExtra("users"));
        assertEquals(chatId(me, other), i.getStringExtra("messenger"));
        assertTrue(((List<?>) field("messenger/" + chatId(me, other), "users")).containsAll(Arrays.asList(me, other)));
    }
}
