/*
 * Robolectric tests for the admin home's groups tab and for GroupActivity. Views of the tab are
 * found in the first fragment of the activity's fragment manager. The type and level spinners pick
 * which groups are listed, and type position 2 swaps the list to BlockedListAdapter. Other tests
 * add groups through the toolbar action, edit or delete them after a long press, and unblock a
 * user. The last test blocks or moves members from GroupActivity's popup menu while counting the
 * live listeners through TestData.
 */
package com.seltaLix.stdachievements;

import static com.seltaLix.stdachievements.AdminJobsTest.admin;
import static com.seltaLix.stdachievements.AdminJobsTest.field;
import static com.seltaLix.stdachievements.AdminJobsTest.home;
import static com.seltaLix.stdachievements.AdminJobsTest.put;
import static com.seltaLix.stdachievements.AdminJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.Adminstrator.groups.GroupsAdapter;
import com.seltaLix.stdachievements.BlockedList.BlockedListAdapter;
import com.seltaLix.stdachievements.Group.GroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** The admin's Groups tab, the blocked list and moving/blocking members in GroupActivity (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class AdminGroupsTest {

    /**
     * Random six-character suffix on names and ids written here, so row lookups by text find only
     * this instance's data.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 6);
    private Admin_activity a;

    private View view(int id) {
        // Takes the first fragment, so it relies on the groups tab being that fragment when a view
        // is looked up.
        return a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id);
    }

    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        // Idled so the spinner's selection listener and the reload it starts finish before the
        // next check.
        TestData.idle();
    }

    /**
     * The dialog opened last, which is the one the step just before triggered.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        TestData.idle();
    }

    /** A finger held on v past the long-press timeout, then lifted. */
    private static void longPress(View v) {
        // The down and up events share downTime t, so they form one gesture. Idling the main
        // looper for two seconds in between passes the long-press timeout, then the up event lifts
        // the finger at (5, 5).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TestData.idle();
    }

    @Test
    public void groupsTabListsTheGroupsOfTheChosenTypeAndLevel() {
        TestData.group("E3 " + tag, "E", "3");
        TestData.group("G4 " + tag, "G", "4");
        admin("Groups Admin");
        a = home();
        RecyclerView rv = (RecyclerView) view(R.id.groupsRecyclerView);
        // opens on the first type and level, not on the blocked list
        assertTrue(rv.getAdapter() instanceof GroupsAdapter);
        assertEquals(View.VISIBLE, view(R.id.spinner_level).getVisibility());
        // Type 0 with level 0 lists the E group at level "3", while the G group at level "4" is
        // not shown.
        assertNotNull(row(rv, "E3 " + tag));
        assertNull(row(rv, "G4 " + tag));

        // Type position 1 with level position 1 lists the G level-4 group instead.
        select(R.id.spinner_account_type, 1);
        select(R.id.spinner_level, 1);
        assertNotNull(row(rv, "G4 " + tag));
        assertNull(row(rv, "E3 " + tag));

        select(R.id.spinner_account_type, 3); // admins have no groups
        TextView none = (TextView) view(R.id.noItems);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(a.getString(R.string.no_groups), none.getText().toString());
        // With no groups the empty text is shown and the list is hidden.
        assertEquals(View.GONE, rv.getVisibility());
    }

    private void add() {
        Menu bar = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The add action must be visible on the groups tab before it is triggered.
        assertTrue(bar.findItem(R.id.actionbar_add_group).isVisible());
        bar.performIdentifierAction(R.id.actionbar_add_group, 0);
    }

    @Test
    public void addButtonSavesANewGroupWithDefaultsForEmptyFields() {
        admin("Adding Admin");
        a = home();
        add();
        ((EditText) dialog().findViewById(R.id.groupNameEditText)).setText("Added " + tag);
        ((EditText) dialog().findViewById(R.id.groupDescEditText)).setText("About " + tag);
        ((Spinner) dialog().findViewById(R.id.groupTypeSpinner)).setSelection(1);
        ((Spinner) dialog().findViewById(R.id.groupLvlspinner)).setSelection(1);
        // Positive saves the group; the tab spinners are then set to its type and level to find
        // it.
        press(DialogInterface.BUTTON_POSITIVE);
        select(R.id.spinner_account_type, 1);
        select(R.id.spinner_level, 1);
        RecyclerView rv = (RecyclerView) view(R.id.groupsRecyclerView);
        assertNotNull(AdminJobsTest.find(row(rv, "Added " + tag), "About " + tag));

        add();
        // With every field left empty the group is saved as untitled_group with the undesc
        // description. It is found at type 0 and level 0, the dialog spinners' starting positions.
        press(DialogInterface.BUTTON_POSITIVE);
        select(R.id.spinner_account_type, 0);
        select(R.id.spinner_level, 0);
        View untitled = row(rv, a.getString(R.string.untitled_group));
        assertNotNull(AdminJobsTest.find(untitled, a.getString(R.string.undesc)));
        ((ViewPager2) a.findViewById(R.id.vpPager)).setCurrentItem(1, false); // Requests tab
        TestData.idle();
        // On the second page the add action is hidden.
        assertFalse(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionbar_add_group).isVisible());
    }

    @Test
    public void longPressEditsOrDeletesAGroupAndATapOpensIt() {
        String gid = TestData.group("Edit " + tag, "E", "3");
        admin("Editing Admin");
        a = home();
        RecyclerView rv = (RecyclerView) view(R.id.groupsRecyclerView);
        longPress(row(rv, "Edit " + tag));
        // The long press opens only the editor dialog and starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity()); // the editor only
        EditText name = dialog().findViewById(R.id.groupNameEditText);
        assertEquals("Edit " + tag, name.getText().toString());
        name.setText("Edited " + tag);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Edited " + tag, field("groups/" + gid, "g_name"));
        // Renaming keeps the stored type E.
        assertEquals("E", field("groups/" + gid, "g_type"));

        row(rv, "Edited " + tag).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), i.getComponent().getClassName());
        // The extra named "g_name" carries the group's id, not its name.
        assertEquals(gid, i.getStringExtra("g_name"));

        longPress(row(rv, "Edited " + tag));
        // The editor's neutral button starts the delete.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE); // confirms the delete
        assertNull(field("groups/" + gid, "g_name"));
        assertNull(row(rv, "Edited " + tag));
    }

    @Test
    public void blockedPositionListsBlockedUsersAndUnblockRestoresTheirGroup() {
        String gid = TestData.group("Home " + tag, "E", "3");
        String uid = TestData.user(TestData.email(), "Blocked " + tag, "E", gid);
        // Blocked means g_id set to BLOCKED-GROUP-ID with the former group kept in old_g_id;
        // unblocking must copy it back into g_id.
        put("users/" + uid, "g_id", "BLOCKED-GROUP-ID", "old_g_id", gid);
        admin("Unblocking Admin");
        a = home();
        select(R.id.spinner_account_type, 2);
        RecyclerView rv = (RecyclerView) view(R.id.groupsRecyclerView);
        assertTrue(rv.getAdapter() instanceof BlockedListAdapter);
        // The blocked list has no levels, so its spinner is gone.
        assertEquals(View.GONE, view(R.id.spinner_level).getVisibility());
        row(rv, "Blocked " + tag).findViewById(R.id.unblock).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(gid, field("users/" + uid, "g_id"));
        assertEquals(a.getString(R.string.user_unblocked), ShadowToast.getTextOfLatestToast());
        // The unblocked user leaves the list at once.
        assertNull(row(rv, "Blocked " + tag));

        select(R.id.spinner_account_type, 3); // the admins position leaves the blocked list
        assertTrue(rv.getAdapter() instanceof GroupsAdapter);
        assertEquals(View.VISIBLE, view(R.id.spinner_level).getVisibility());
    }

    /**
     * Returns the controller rather than the activity, so the test can later drive it through
     * pause, stop and destroy.
     */
    private ActivityController<GroupActivity> group(String gid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
        ActivityController<GroupActivity> g = Robolectric.buildActivity(GroupActivity.class, intent.putExtra("g_name", gid)).setup();
        TestData.idle();
        return g;
    }

    private static void popup(View row, int item) {
        row.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fails if the item is hidden for this row, before its listener is called.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        TestData.idle();
    }

    @Test
    public void memberPopupBlocksOrMovesAMemberAndTheListReloads() throws Exception {
        String gid = TestData.group("Team " + tag, "E", "3");
        String target = TestData.group("Target " + tag, "G", "3");
        String blocked = TestData.user(TestData.email(), "Member A " + tag, "E", gid);
        String moved = TestData.user(TestData.email(), "Member B " + tag, "E", gid);
        String promoted = TestData.user(TestData.email(), "Member C " + tag, "E", gid);
        admin("Moving Admin");
        // Listener count before GroupActivity opens, the baseline for the checks at the end.
        int listeners = TestData.listeners();
        ActivityController<GroupActivity> c = group(gid);
        GroupActivity g = c.get();
        RecyclerView rv = g.findViewById(R.id.list);

        popup(row(rv, "Member A " + tag), R.id.menu_block);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("BLOCKED-GROUP-ID", field("users/" + blocked, "g_id"));
        // Blocking from the group keeps the group id in old_g_id for a later unblock.
        assertEquals(gid, field("users/" + blocked, "old_g_id"));
        assertNull(row(rv, "Member A " + tag));

        popup(row(rv, "Member B " + tag), R.id.menu_move_to_group);
        AlertDialog move = dialog();
        ((Spinner) move.findViewById(R.id.spinner_account_type)).setSelection(1);
        TestData.idle();
        Spinner groups = move.findViewById(R.id.spinner_groups);
        for (int i = 0; i < groups.getCount(); i++)
            if (("Target " + tag).equals(groups.getItemAtPosition(i).toString())) groups.setSelection(i);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(target, field("users/" + moved, "g_id"));
        // Moving into a G group also changes the account type to G.
        assertEquals("G", field("users/" + moved, "account_type"));
        assertNull(row(rv, "Member B " + tag));

        popup(row(rv, "Member C " + tag), R.id.menu_move_to_group);
        ((Spinner) dialog().findViewById(R.id.spinner_account_type)).setSelection(2);
        TestData.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ADMINS-GROUP-ID", field("users/" + promoted, "g_id"));
        // The member becomes type A in the fixed admins group.
        assertEquals("A", field("users/" + promoted, "account_type"));
        assertNull(row(rv, "Member C " + tag));
        // With all three members gone the empty-group view shows.
        assertEquals(View.VISIBLE, g.findViewById(R.id.emptyGroup).getVisibility());

        put("users/" + promoted, "g_id", gid); // back, then out again from elsewhere: the live list follows
        // The row comes back from the stored g_id alone, with no action taken in the activity.
        assertNotNull(row(rv, "Member C " + tag));
        put("users/" + promoted, "g_id", "ADMINS-GROUP-ID");
        assertNull(row(rv, "Member C " + tag));
        assertEquals(View.VISIBLE, g.findViewById(R.id.emptyGroup).getVisibility());
        assertEquals(listeners + 1, TestData.listeners()); // one live list, however often it reloaded
        c.pause().stop().destroy();
        // After pause, stop and destroy the count is back to the baseline, so the activity's
        // listener is removed by then.
        assertEquals(listeners, TestData.listeners());
    }
}
