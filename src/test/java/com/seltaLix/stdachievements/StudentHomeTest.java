/*
 * Tests the electronic and gamification student homes, the team top list and the missions-finished
 * dialog, and holds static helpers the tests share. A test seeds Firestore and Storage with a
 * student through student, builds a home under Robolectric and calls idle so data loaded through
 * Firebase reaches the screen. Later writes to the user document, each followed by idle, check
 * that the open home follows them. Navigation is checked by reading the next started intent after
 * each click through next. student clears and re-creates the UserProperties singleton so it holds
 * the newly created user.
 */
package com.seltaLix.stdachievements;

import static com.seltaLix.stdachievements.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.seltaLix.stdachievements.AccountSettings.Account_activity;
import com.seltaLix.stdachievements.Adminstrator.Admins.AdminsActivity;
import com.seltaLix.stdachievements.Electronic.Electronic_activity;
import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsList;
import com.seltaLix.stdachievements.Gamification.Gamification_Activity;
import com.seltaLix.stdachievements.Group.GroupActivity;
import com.seltaLix.stdachievements.Messages.MessangerDialogsActivity;
import com.seltaLix.stdachievements.Notifications.NotificationsActivity;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.Views.MissionsFinishedDialog;
import com.seltaLix.stdachievements.backend.UserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 1 (homes), 3 (top list) and 5 (missions-finished dialog); helpers for the Student tests. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeTest {

    static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    static DocumentReference user(String uid) {
        return db().collection("users").document(uid);
    }

    /** A fresh student in a new group of the same type, signed in, profile loaded. */
    static String student(String name, String type) {
        // Signs out, then creates the student in a new group named "team " plus the name.
        TestData.signOut();
        return student(name, type, TestData.group("team " + name, type, "3"));
    }

    static String student(String name, String type, String g) {
        String uid = TestData.user(TestData.email(), name, type, g);
        // Every student gets avatar_code "avatar07", which the gamification header check expects.
        user(uid).update("avatar_code", "avatar07");
        // The singleton is dropped and re-created so it loads the new user; idle lets that load
        // finish before the caller builds a screen.
        UserProperties.clearInstance();
        UserProperties.getInstance();
        idle();
        return uid;
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String next(Activity a) {
        Intent i = started(a);
        // Returns null when the activity has started nothing since the last read, which the tests
        // use to assert that a click opened no screen.
        return i == null ? null : i.getComponent().getClassName();
    }

    static View row(RecyclerView list, int pos) {
        // Measures and lays the list out at 1000x3000 px so the layout manager has bound rows;
        // without a layout pass findViewByPosition has no views to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int bg(View v) {
        // Works only when the background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static int res(View image) {
        // Gives the resource id the image's drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key then value: map("a", 1, "b", 2) gives {a=1, b=2}; keys must be
        // Strings, and an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void notification(String uid, boolean read) {
        // Adds one entry to the user's notifications subcollection; entries with isread false are
        // the ones the home badge is expected to count.
        db().collection("notifications/" + uid + "/notifications").add(map("from", "someone", "action", "comment",
                "isread", read, "time", new Date(), "task_id", "t1-m1-l3"));
    }

    static TextView badge(Activity a, int item) {
        // The badge is a TextView inside the action view of the toolbar menu item.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(item)
                .getActionView().findViewById(R.id.cart_badge);
    }

    private void runHome(Class<? extends Activity> home, String type) throws Exception {
        String uid = student("Sara", type);
        // Two unread and one read notification, so the badge should first read "2".
        notification(uid, false);
        notification(uid, false);
        notification(uid, true);
        // An empty temporary PNG is uploaded under the user's profilepic folder, giving the
        // electronic home a stored picture to load.
        StorageReference pic = FirebaseStorage.getInstance().getReference().child("users/" + uid + "/profilepic/p.png");
        pic.putFile(Uri.fromFile(File.createTempFile("pic", ".png")));
        idle();

        ActivityController<? extends Activity> c = Robolectric.buildActivity(home).setup();
        Activity a = c.get();
        idle();
        // The greeting is a fixed Arabic prefix followed by the student's name.
        assertEquals("مرحباً Sara", text(a.getWindow().getDecorView(), R.id.welcome));
        NavigationView nav = a.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Sara", text(header, R.id.nav_userNmae));
        assertEquals(UserProperties.getInstance().getUserDetails().getEmail(), text(header, R.id.nav_userEmail));
        // G shows the chosen avatar, E loads the stored profile picture
        if (type.equals("G")) assertEquals(AvatarsList.getAvatarId("avatar07"), res(header.findViewById(R.id.ppicView)));
        else assertEquals(pic, UserProperties.getInstance().getUserPpicFromTemp(uid));

        TextView notes = badge(a, R.id.notification_item), msgs = badge(a, R.id.msgs_item);
        assertEquals("2", notes.getText().toString());
        assertEquals(View.VISIBLE, notes.getVisibility());
        notification(uid, false);
        idle();
        assertEquals("3", notes.getText().toString());
        // 120 more unread make 123, but the badge text stops at "99".
        for (int i = 0; i < 120; i++) notification(uid, false);
        idle();
        assertEquals("99", notes.getText().toString());
        ((View) notes.getParent()).performClick();
        assertEquals(NotificationsActivity.class.getName(), next(a));
        ((View) msgs.getParent()).performClick();
        assertEquals(MessangerDialogsActivity.class.getName(), next(a));

        // The missions button opens a dialog rather than a screen; its content button closes it
        // and opens UserTimelineActivity.
        a.findViewById(R.id.missions_button).performClick();
        assertNull(next(a));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.content_button).performClick();
        assertFalse(d.isShowing());
        assertEquals(UserTimelineActivity.class.getName(), next(a));
        a.findViewById(R.id.myteam_button).performClick();
        assertEquals(GroupActivity.class.getName(), next(a));
        a.findViewById(R.id.msgadmin_button).performClick();
        assertEquals(AdminsActivity.class.getName(), next(a));

        // Parallel arrays: the drawer item at index i must open the class at the same index.
        int[] items = {R.id.nav_mygroup, R.id.nav_msg, R.id.nav_myacc, R.id.nav_about};
        Class<?>[] opened = {GroupActivity.class, AdminsActivity.class, Account_activity.class, About_activity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(opened[i].getName(), next(a));
        }
        // The my-tasks drawer item goes through the same dialog before the timeline opens.
        nav.getMenu().performIdentifierAction(R.id.nav_mytasks, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.content_button).performClick();
        assertEquals(UserTimelineActivity.class.getName(), next(a));
        c.pause().stop().destroy();
        TestData.signOut(); // a closed home no longer opens the login
        assertNull(next(a));
    }

    @Test
    public void electronicHome() throws Exception {
        runHome(Electronic_activity.class, "E");
    }

    @Test
    public void gamificationHome() throws Exception {
        runHome(Gamification_Activity.class, "G");
    }

    /** Opens the team screen from the home and comes back, as the user would. */
    static void visitTeam(ActivityController<? extends Activity> home) {
        home.get().findViewById(R.id.myteam_button).performClick();
        Intent team = started(home.get());
        // The home is paused and stopped while the team screen runs its full lifecycle, then
        // restarted and resumed as on returning; idle runs whatever the home posts on return.
        home.pause().stop();
        Robolectric.buildActivity(GroupActivity.class, team).setup().pause().stop().destroy();
        home.restart().start().resume();
        idle();
    }

    @Test
    public void topListOpensWithTheTeamRankingAndFollowsScores() {
        TestData.signOut();
        String g = TestData.group("top", "G", "3");
        // Hind starts with score 7; Mona is created after her, and her score is not set until
        // later in the test.
        String other = TestData.user(TestData.email(), "Hind", "G", g);
        user(other).update("user_score", 7);
        String me = student("Mona", "G", g);
        ActivityController<Gamification_Activity> home = Robolectric.buildActivity(Gamification_Activity.class).setup();
        Activity a = home.get();
        idle();
        visitTeam(home);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.topList, 0);
        // drawer animations run as frames are drawn while the clock moves on
        View decor = a.getWindow().getDecorView();
        // Draws the whole window into a bitmap canvas five times, each after advancing the main
        // looper clock by 100 ms, 500 ms in total.
        Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int k = 0; k < 5; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(c);
        }
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The top list is in the left drawer; the right one stays closed.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView list = a.findViewById(R.id.toplistRecycler);
        // Two rows, one for each member of group g.
        assertEquals(2, list.getAdapter().getItemCount());
        // Hind's 7 points lead before Mona's score is raised.
        assertEquals("7 نقطة", text(row(list, 0), R.id.score));
        // Raising Mona to 9 must reorder the live list: 9 at row 0, Hind's 7 at row 1.
        user(me).update("user_score", 9);
        idle();
        assertEquals("9 نقطة", text(row(list, 0), R.id.score));
        assertEquals("7 نقطة", text(row(list, 1), R.id.score));
    }

    private void finishFourMissions(Class<? extends Activity> home, String type, int congrats) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source is accepted with empty media info, and each created player's shadow is
        // recorded so the last one can be checked for the tada sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String me = student("Done", type);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(home).setup();
        // The team screen is visited first, so the dialog check runs on a home that has been
        // stopped and resumed.
        visitTeam(c);
        // Three finished missions must not bring up the dialog; the fourth does.
        user(me).update("finished_missions", 3);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MissionsFinishedDialog);
        user(me).update("finished_missions", 4);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MissionsFinishedDialog && d.isShowing());
        // The dialog text must contain the congratulation string given for this account type.
        assertTrue(ShadowView.innerText(d.getWindow().getDecorView()).contains(c.get().getString(congrats)));
        // The newest player must have been created from R.raw.tada and started.
        assertEquals(R.raw.tada, players.get(players.size() - 1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        d.findViewById(R.id.content_button).performClick();
        assertFalse(d.isShowing());
        // An unrelated later update to the user document must not bring up another dialog, so the
        // latest dialog is still d.
        user(me).update("user_score", 20);
        idle();
        assertEquals(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void missionsFinishedDialogShowsOnceOnTheElectronicHome() {
        finishFourMissions(Electronic_activity.class, "E", R.string.lbl_congrats_e);
    }

    @Test
    public void missionsFinishedDialogShowsOnceOnTheGamificationHome() {
        finishFourMissions(Gamification_Activity.class, "G", R.string.lbl_congrats_g);
    }
}
