/*
 * Robolectric tests of the group screen, the user timeline and the notifications list, run against
 * the in-memory Firebase classes. A test writes its Firestore data through TestData and
 * StudentHomeTest helpers and calls idle() so posted callbacks and writes finish. It then builds
 * the activity, idles again, and reads views, toasts and the intents the activity started.
 * Accounts are made through TestData.user, which signs the new account in, so tests create the
 * members first and the viewing student last. signOut at the start drops whoever an earlier test
 * left signed in.
 */
package com.seltaLix.stdachievements;

import static com.seltaLix.stdachievements.StudentHomeTest.bg;
import static com.seltaLix.stdachievements.StudentHomeTest.db;
import static com.seltaLix.stdachievements.StudentHomeTest.map;
import static com.seltaLix.stdachievements.StudentHomeTest.next;
import static com.seltaLix.stdachievements.StudentHomeTest.res;
import static com.seltaLix.stdachievements.StudentHomeTest.row;
import static com.seltaLix.stdachievements.StudentHomeTest.started;
import static com.seltaLix.stdachievements.StudentHomeTest.student;
import static com.seltaLix.stdachievements.StudentHomeTest.text;
import static com.seltaLix.stdachievements.StudentHomeTest.user;
import static com.seltaLix.stdachievements.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsList;
import com.seltaLix.stdachievements.Group.GroupActivity;
import com.seltaLix.stdachievements.Messages.MessangerActivity;
import com.seltaLix.stdachievements.Missions.Posts.PostsActivity;
import com.seltaLix.stdachievements.Notifications.NotificationsActivity;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 2 (team screen), 4 (timeline) and 6 (notifications). */
@RunWith(RobolectricTestRunner.class)
public class StudentScreensTest {
    /**
     * Creates a group member whose account becomes the signed-in user. It then overwrites the
     * defaults TestData.user wrote (score 0, no finished missions, phone +201000000000) with the
     * given score, mission count and phone. The idle lets that update land before the caller
     * builds a screen, and a caller that wants someone else signed in must create that user
     * afterwards.
     */
    static String member(String g, String type, String name, int score, int missions, String phone) {
        String uid = TestData.user(TestData.email(), name, type, g);
        user(uid).update("user_score", score, "finished_missions", missions, "phone_num", phone);
        idle();
        return uid;
    }

    /** Taps a member row and picks item of its popup. */
    static Intent pick(GroupActivity a, View row, int item) {
        // The tap is expected to open a popup for that row; the latest popup Robolectric recorded
        // is the one this tap made.
        row.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // A student viewer must not be offered blocking a member or moving one to another group,
        // so both items are checked hidden before the choice.
        assertFalse(menu.findItem(R.id.menu_block).isVisible());
        assertFalse(menu.findItem(R.id.menu_move_to_group).isVisible());
        // The popup's item listener is reached through its shadow, which chooses the item without
        // a popup window being shown or touched.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(item));
        // The chosen action may finish on a posted callback, so the looper is drained before the
        // started intent is read.
        idle();
        return started(a);
    }

    @Test
    public void ownGamificationTeamRankedWithBadgesAndMemberPopup() {
        // Clearing any user an earlier test left signed in makes the member accounts below the
        // only sign-ins before the viewer's.
        TestData.signOut();
        String g = TestData.group("Falcons", "G", "4");
        // A group with a chat link makes wa_btn visible, and tapping it opens that link.
        db().collection("groups").document(g).update("g_whatsapp_link", "https://chat.example/abc");
        // Scores 9, 0 and 2, plus the viewer's 5, must come out ranked 9, 5, 2, 0, so the order of
        // creation is not the order on screen.
        String top = member(g, "G", "Top", 9, 0, "+201111111111");
        member(g, "G", "Zero", 0, 0, "+201000000002");
        member(g, "G", "Third", 2, 0, "+201000000003");
        // The viewer is created after every member, so its row is the highlighted one checked
        // below.
        String me = student("Me", "G", g);
        user(me).update("user_score", 5);
        idle();

        GroupActivity a = Robolectric.buildActivity(GroupActivity.class).setup().get();
        idle();
        View head = a.findViewById(R.id.groupDescLayout);
        assertEquals("Falcons", text(head, R.id.p_gName));
        assertEquals("desc Falcons", text(head, R.id.g_desc));
        assertEquals(a.getString(R.string.account_type_G), text(head, R.id.p_gType));
        assertEquals(a.getString(R.string.group_lvl_4), text(head, R.id.p_gLvl));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wa_btn).getVisibility());
        a.findViewById(R.id.wa_btn).performClick();
        Intent wa = started(a);
        assertEquals(Intent.ACTION_VIEW + " https://chat.example/abc", wa.getAction() + " " + wa.getDataString());

        RecyclerView list = a.findViewById(R.id.list);
        // Three members plus the viewer. In a type G group each row shows its rank from 1, the
        // name, the score with the points text and a badge that follows the rank: badge1 for first
        // through badge4 for fourth.
        assertEquals(4, list.getAdapter().getItemCount());
        String[] names = {"Top", "Me", "Third", "Zero"};
        int[] badges = {R.drawable.badge1, R.drawable.badge2, R.drawable.badge3, R.drawable.badge4};
        int[] scores = {9, 5, 2, 0};
        for (int i = 0; i < 4; i++) {
            View r = row(list, i);
            assertEquals(String.valueOf(i + 1), text(r, R.id.index_num));
            assertEquals(names[i], text(r, R.id.username));
            assertEquals(scores[i] + " نقطة", text(r, R.id.score));
            assertEquals(badges[i], res(r.findViewById(R.id.badge)));
        }
        // The viewer's own row (rank 2, 5 points) takes no taps and has the highlight colour; the
        // other rows stay white.
        assertFalse(row(list, 1).isClickable());
        assertEquals(a.getColor(R.color.colorHighlight), bg(row(list, 1)));
        assertEquals(a.getColor(R.color.white), bg(row(list, 0)));

        // Every popup action on Top's row targets Top: the profile and chat carry Top's uid, and
        // the dial and wa.me links use the phone set by member(), not the default one.
        Intent profile = pick(a, row(list, 0), R.id.menu_view_profile);
        assertEquals(UserTimelineActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(top, profile.getStringExtra("user_id"));
        Intent chat = pick(a, row(list, 0), R.id.menu_messege);
        assertEquals(MessangerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(top, chat.getStringExtra("users"));
        Intent call = pick(a, row(list, 0), R.id.menu_call);
        assertEquals(Intent.ACTION_DIAL + " tel:+201111111111", call.getAction() + " " + call.getDataString());
        Intent whats = pick(a, row(list, 0), R.id.menu_whatsapp);
        assertEquals(Intent.ACTION_VIEW + " https://wa.me/+201111111111", whats.getAction() + " " + whats.getDataString());
    }

    @Test
    public void groupByIdShowsFinishedMissionsWithoutLink() {
        TestData.signOut();
        // An E group is opened by id through the g_name extra, by a student who is not in it.
        String other = TestData.group("Owls", "E", "3");
        member(other, "E", "Owl", 0, 3, "+201000000009");
        // Visitor is created last and without a group, so the viewer is outside Owls.
        student("Visitor", "E");

        Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("g_name", other);
        GroupActivity a = Robolectric.buildActivity(GroupActivity.class, i).setup().get();
        idle();
        View head = a.findViewById(R.id.groupDescLayout);
        assertEquals("Owls", text(head, R.id.p_gName));
        assertEquals(a.getString(R.string.account_type_E), text(head, R.id.p_gType));
        assertEquals(a.getString(R.string.group_lvl_3), text(head, R.id.p_gLvl));
        // The group document has no chat link, so the button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.wa_btn).getVisibility());
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        // For type E the score field shows the finished missions (3) instead of points. The row is
        // clickable because it is not the viewer's own.
        assertEquals("المهام المكتملة: 3", text(row(list, 0), R.id.score));
        assertTrue(row(list, 0).isClickable());

        db().collection("groups").document(other).update("g_type", "G"); // an admin changes the type
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // Only a reload can switch the row to points, so the swipe must reach the activity's
        // refresh for the row to read 0 points, Owl's score from member().
        swipeDown(swipe);
        assertEquals("0 نقطة", text(row(list, 0), R.id.score));
        // The spinner stops once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    /** A finger pulled down over v and lifted, then the spinner's settling animation ends. */
    static void swipeDown(SwipeRefreshLayout v) {
        // Every event uses the same time t; only the position changes.
        long t = SystemClock.uptimeMillis();
        // A press at y 10, then twenty moves 20 pixels apart down to y 400, then a lift there: a
        // pull long enough that the release counts as a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 20; y <= 400; y += 20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        // The layout starts its refresh listener from the end of the spinner animation, so that
        // end callback is called by reflection. Without it no reload happens and the assertions
        // after a swipe fail.
        ReflectionHelpers.callInstanceMethod(v.getChildAt(1), "onAnimationEnd"); // not run by Robolectric
        idle();
    }

    /**
     * Writes one reviewed result to results/{uid}/tasks/{task}; a later write to the same task id
     * replaces it. It does not idle, so callers idle before reading. The tests show mark 5, 3 and
     * 1 as review_3, review_2 and review_1.
     */
    static void result(String uid, String task, String mission, int mark, boolean finished) {
        db().collection("results/" + uid + "/tasks").document(task).set(map("reviewed_by", "admin", "mark", mark,
                "finished", finished, "mission_id", mission, "created_at", new Date()));
    }

    /** Taps the card at pos open; its task rows as its list makes them. */
    static List<View> open(RecyclerView list, int pos) {
        View card = row(list, pos);
        card.findViewById(R.id.missionCard).performClick();
        // Tapping the card must expand it; a closed card keeps tasksWrapper gone.
        assertEquals(View.VISIBLE, card.findViewById(R.id.tasksWrapper).getVisibility());
        ListView tasks = card.findViewById(R.id.tasksList);
        List<View> rows = new ArrayList<>();
        // Each row is built by the list's adapter with no view to reuse, so its content comes from
        // fresh binding rather than from laid-out children of the ListView.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) rows.add(tasks.getAdapter().getView(i, null, tasks));
        return rows;
    }

    static boolean done(View task) {
        // A task counts as finished when its icon is shown; an unfinished one hides it.
        return task.findViewById(R.id.taskIcon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ownElectronicTimeline() {
        // The timeline is opened below without a user_id extra and shows Ali, the student created
        // here, as its owner.
        String me = student("Ali", "E");
        // Mission 1 of level 3: tasks 1 and 2 are finished with marks 5 and 3, and task 3 is
        // reviewed but unfinished with mark 0.
        result(me, "t1-m1-l3", "mission-e-3-1", 5, true);
        result(me, "t2-m1-l3", "mission-e-3-1", 3, true);
        result(me, "t3-m1-l3", "mission-e-3-1", 0, false);
        idle();

        UserTimelineActivity a = Robolectric.buildActivity(UserTimelineActivity.class).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.timelineRecyclerView);
        // One header row plus four mission cards.
        assertEquals(5, list.getAdapter().getItemCount());
        View header = row(list, 0);
        assertEquals("Ali", text(header, R.id.p_name));
        assertEquals("team Ali", text(header, R.id.p_gName));
        assertEquals(a.getString(R.string.account_type_E), text(header, R.id.p_gType));
        assertEquals(a.getString(R.string.group_lvl_3), text(header, R.id.p_gLvl));
        assertEquals("0 نقطة", text(header, R.id.score_view));
        // On one's own timeline the open-group, call and message buttons are not shown.
        for (int id : new int[]{R.id.open_group, R.id.make_call, R.id.send_msg}) assertFalse(header.findViewById(id).isShown());
        // Tapping the profile picture shows a dialog whose content is a FireImage.
        header.findViewById(R.id.ppicView).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing() && ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0) instanceof FireImage);
        big.dismiss();

        assertEquals("المهمة الأولى", text(row(list, 1), R.id.missionName));
        // Mission 1 has results but is not complete; missions 2 to 4 have none and read as not
        // started.
        assertEquals("الحالة (غير مكتملة)", text(row(list, 1), R.id.missionٍState2));
        for (int i = 2; i < 5; i++) assertEquals("الحالة (لم تبدأ بعد)", text(row(list, i), R.id.missionٍState2));

        List<View> m1 = open(list, 1);
        // Mission 1 lists six tasks, three of them with results.
        assertEquals(6, m1.size());
        assertTrue(done(m1.get(0)));
        // Mark 5 maps to review_3 and mark 3 to review_2.
        assertEquals(a.getString(R.string.review_3), text(m1.get(0), R.id.rate_text));
        assertEquals(a.getString(R.string.review_2), text(m1.get(1), R.id.rate_text));
        ListView tasks = row(list, 1).findViewById(R.id.tasksList); // a reused row drops the old mark
        // Binding position 2 into the view that showed task 2's review_2 leaves the rate text
        // empty, since task 3 is unfinished.
        assertEquals("", text(tasks.getAdapter().getView(2, m1.get(1), tasks), R.id.rate_text));
        assertFalse(done(m1.get(2)));
        // Task 4 follows the unfinished task 3, so the tap only shows the disabled toast and
        // starts nothing.
        m1.get(3).performClick();   // after an unfinished task: disabled
        assertEquals(a.getString(R.string.msg_task_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        // Task 3 is the next one to do, so it opens its posts with the task id, the owner's uid
        // and the account type.
        m1.get(2).performClick();
        Intent posts = started(a);
        assertEquals(PostsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("t3-m1-l3", posts.getStringExtra("task_id"));
        assertEquals(me, posts.getStringExtra("user_id"));
        assertEquals("E", posts.getStringExtra("account_type"));
        open(list, 2).get(0).performClick();   // mission 2 waits for mission 1
        assertNull(next(a));
        open(list, 3).get(0).performClick();   // mission 3 is open from the start
        assertEquals("t1-m3-l3", started(a).getStringExtra("task_id"));

        // pull to refresh reloads the results
        result(me, "t3-m1-l3", "mission-e-3-1", 1, true);
        // The new result must land before onRefresh reads, hence the idle between them.
        idle();
        // The refresh is called directly rather than by a swipe.
        a.onRefresh();
        idle();
        List<View> again = open(list, 1);
        // Task 3 is now finished with mark 1, shown as review_1, so task 4 opens below.
        assertTrue(done(again.get(2)));
        assertEquals(a.getString(R.string.review_1), text(again.get(2), R.id.rate_text));
        again.get(3).performClick();
        assertEquals("t4-m1-l3", started(a).getStringExtra("task_id"));
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(1);
        // Card 1 is open; binding mission 4 into it must close the wrapper, so an expanded state
        // does not carry over to a closed mission.
        list.getAdapter().bindViewHolder(card, 4); // the open card reused for a closed mission
        assertEquals(View.GONE, card.itemView.findViewById(R.id.tasksWrapper).getVisibility());
    }

    @Test
    public void anotherGamificationStudentsTimeline() {
        TestData.signOut();
        String g = TestData.group("Lions", "G", "4");
        String ola = member(g, "G", "Ola", 11, 0, "+201222222222");
        // Six finished tasks of mission 1: task 1 with mark 5 and tasks 2 to 6 with mark 1, so
        // mission 1 is complete.
        for (int t = 1; t <= 6; t++) result(ola, "t" + t + "-m1-l3", "mission-e-3-1", t == 1 ? 5 : 1, true);
        // Viewer joins the same group and is created last, so Ola's timeline, passed by the
        // user_id extra, is seen by another member.
        student("Viewer", "G", g);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserTimelineActivity.class).putExtra("user_id", ola);
        UserTimelineActivity a = Robolectric.buildActivity(UserTimelineActivity.class, i).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.timelineRecyclerView);
        View header = row(list, 0);
        assertEquals("Ola", text(header, R.id.p_name));
        // Another student's header shows that student's points (11, from member()) and a badge,
        // and shows the group, call and message buttons.
        assertEquals("11 نقطة", text(header, R.id.score_view));
        assertEquals(R.drawable.badge1, res(header.findViewById(R.id.badge)));
        assertTrue(header.findViewById(R.id.open_group).isShown());
        header.findViewById(R.id.make_call).performClick();
        // The dial uses the phone set by member().
        assertEquals("tel:+201222222222", started(a).getDataString());
        header.findViewById(R.id.open_group).performClick();
        Intent group = started(a);
        assertEquals(g, group.getStringExtra("g_name"));
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        header.findViewById(R.id.send_msg).performClick();
        // The message button finishes its work on a posted callback, so idle comes before the
        // started intent is read.
        idle();
        Intent chat = started(a);
        assertEquals(MessangerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ola, chat.getStringExtra("users"));

        assertEquals("المستوى الأول", text(row(list, 1), R.id.missionName));
        ProgressBar bar = row(list, 1).findViewById(R.id.pb);
        // Progress counts finished tasks: 6 of 6.
        assertEquals(6, bar.getMax());
        assertEquals(6, bar.getProgress());
        List<View> m1 = open(list, 1);
        // Mark 5 shows as three stars, and in this type G timeline each mark is also shown as
        // points: +5 for task 1 and +1 for task 2.
        assertEquals(3f, ((RatingBar) m1.get(0).findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("+5", text(m1.get(0), R.id.points_view));
        assertEquals("+1", text(m1.get(1), R.id.points_view));
        open(list, 2).get(0).performClick();   // mission 1 complete: mission 2 open
        Intent posts = started(a);
        assertEquals("t1-m2-l3", posts.getStringExtra("task_id"));
        assertEquals(ola, posts.getStringExtra("user_id"));
        // The intent carries the timeline owner's uid, not the viewer's.
        assertEquals("G", posts.getStringExtra("account_type"));
    }

    /**
     * Writes a notification and returns its id. The id is built from the task and minutesAgo, so a
     * repeat of both replaces the earlier one. Its time is minutesAgo minutes before now: 120
     * gives 7,200,000 ms earlier and 5 gives 300,000 ms.
     */
    static String notify(String uid, String from, String action, boolean read, long minutesAgo, String task) {
        String id = "n-" + task + "-" + minutesAgo;
        db().collection("notifications/" + uid + "/notifications").document(id).set(map("from", from, "action", action,
                "isread", read, "time", new Date(System.currentTimeMillis() - minutesAgo * 60000), "task_id", task));
        return id;
    }

    @Test
    public void notificationsNewestFirstAndATapReadsAndOpensTheTask() {
        TestData.signOut();
        // Rana has no group and gets an avatar code. She sends the notifications, and Noor,
        // created after her, receives them.
        String rana = TestData.user(TestData.email(), "Rana", "G", null);
        user(rana).update("avatar_code", "avatar03");
        String me = student("Noor", "E");
        // An old read review (two hours ago) and a fresh unread comment (five minutes ago),
        // written oldest first.
        notify(me, rana, "review_task", true, 120, "t1-m1-l3");
        String fresh = notify(me, rana, "comment", false, 5, "t2-m1-l3");
        idle();

        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.noItems).getVisibility());
        RecyclerView list = a.findViewById(R.id.notifications_list);
        // Newest first: the fresh comment is row 0 and the read review is row 1.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0), second = row(list, 1);
        // Binding the rows starts loads of the sender's name and avatar; idle lets them finish
        // before the checks.
        idle();
        assertEquals("Rana", text(first, R.id.from_textview));
        assertEquals(AvatarsList.getAvatarId("avatar03"), res(first.findViewById(R.id.ppic)));
        // The row given another sender before the first loads end shows only the second.
        FireImage pic = first.findViewById(R.id.ppic);
        FireTextview from = first.findViewById(R.id.from_textview);
        // Each setUid starts a load. The views end showing the uid set last, Rana, though loads
        // for Noor and for a uid with no user document were started first.
        pic.setUid(me);
        from.setUid("nobody");
        pic.setUid(rana);
        from.setUid(rana);
        idle();
        assertEquals(AvatarsList.getAvatarId("avatar03"), res(pic));
        assertEquals("Rana", from.getText().toString());
        assertEquals(a.getString(R.string.action_comment), text(first, R.id.action_textview));
        assertEquals("منذ 5 دقائق", text(first, R.id.timeago_textview));
        // An unread notification has the colorBG background and a read one is white.
        assertEquals(a.getColor(R.color.colorBG), bg(first.findViewById(R.id.body)));
        assertEquals(a.getString(R.string.action_review_task), text(second, R.id.action_textview));
        assertEquals("منذ ساعتين", text(second, R.id.timeago_textview));
        assertEquals(a.getColor(R.color.white), bg(second.findViewById(R.id.body)));

        // The tap marks the notification read both on screen and in its stored document, then
        // opens the task's posts for the receiver.
        first.performClick();
        idle();
        assertEquals(a.getColor(R.color.white), bg(first.findViewById(R.id.body)));
        assertTrue(db().collection("notifications/" + me + "/notifications").document(fresh).get().getResult().getBoolean("isread"));
        // This intent is read from the application's record of started activities.
        Intent posts = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("t2-m1-l3", posts.getStringExtra("task_id"));
        assertEquals(me, posts.getStringExtra("user_id"));
    }

    @Test
    public void emptyListShowsNoItemsUntilARefreshFindsOne() {
        // Empty, created here, has no notifications yet.
        String me = student("Empty", "G");
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        idle();
        // With nothing to show, the empty message is visible and the list hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noItems).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.notifications_list).getVisibility());
        // A message from the receiver to itself, zero minutes old.
        notify(me, me, "message", false, 0, "t1-m2-l3");
        idle();
        // A refresh that finds one notification swaps both visibilities.
        a.onRefresh();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.noItems).getVisibility());
        RecyclerView list = a.findViewById(R.id.notifications_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(a.getString(R.string.action_message), text(row(list, 0), R.id.action_textview));
    }
}
