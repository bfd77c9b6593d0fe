/*
 * Robolectric tests for RegCodesManager_activity, which lists documents of the reg_codes
 * collection. The tests write codes straight to the backend, open the activity and find rows by
 * the text they show. They then drive the filter spinner, the add dialog reached from the menu,
 * and each row's popup menu with copy, share and delete. Each result is checked against both the
 * list and the stored documents. codes() reads all code ids so addCode can find the one new id by
 * set difference.
 */
package com.seltaLix.stdachievements;

import static com.seltaLix.stdachievements.AdminJobsTest.admin;
import static com.seltaLix.stdachievements.AdminJobsTest.field;
import static com.seltaLix.stdachievements.AdminJobsTest.find;
import static com.seltaLix.stdachievements.AdminJobsTest.put;
import static com.seltaLix.stdachievements.AdminJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltaLix.stdachievements.RegCodes.RegCodesManager_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** The registration-code manager (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class AdminCodesTest {

    /**
     * Six characters of a random UUID, added to every id and name this instance writes, so text
     * lookups match only its own rows among data left by other tests.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 6);
    private RegCodesManager_activity a;
    private RecyclerView rv;

    /**
     * Each call builds a new activity and replaces a and rv, so later lookups go to the newest
     * screen.
     */
    private void open() {
        a = Robolectric.buildActivity(RegCodesManager_activity.class).setup().get();
        TestData.idle();
        rv = a.findViewById(R.id.codes_recyclerview);
    }

    /**
     * Position 0 shows only unused codes and 1 only used ones; before any choice both kinds are
     * listed, as the first test shows.
     */
    private void show(int filter) {
        ((Spinner) a.findViewById(R.id.spinner_codes_type)).setSelection(filter);
        TestData.idle();
    }

    @Test
    public void listsUnusedUsedOrAllCodesWithGroupTypeAndUser() {
        String gid = TestData.group("Codes " + tag, "G", "4");
        String user = TestData.user(TestData.email(), "Code User " + tag, "G", gid);
        // state true marks an unused code. The used one has state false and a used_by user, whose
        // name shows in its row.
        put("reg_codes/free" + tag, "state", true, "group", gid, "type", "G");
        put("reg_codes/used" + tag, "state", false, "group", gid, "type", "G", "used_by", user);
        admin("Codes Admin");
        open();
        View free = row(rv, "free" + tag), used = row(rv, "used" + tag);
        assertNotNull(find(free, "Codes " + tag));
        assertNotNull(find(free, a.getString(R.string.account_type_G)));
        assertNotNull(find(free, a.getString(R.string.unused_regcode)));
        assertNotNull(find(used, "Code User " + tag));

        show(0);
        assertNotNull(row(rv, "free" + tag));
        assertNull(row(rv, "used" + tag));
        show(1);
        assertNull(row(rv, "free" + tag));
        assertNotNull(row(rv, "used" + tag));
    }

    private static Set<String> codes() {
        final Set<String> ids = new HashSet<>();
        // The set is filled only by this listener, so it is read after idle; if the query fails
        // the set stays empty.
        FirebaseFirestore.getInstance().collection("reg_codes").get().addOnSuccessListener(q -> {
            for (DocumentSnapshot d : q.getDocuments()) ids.add(d.getId());
        });
        TestData.idle();
        return ids;
    }

    /** Adds a code through the add button for the account type position (and group) and returns it. */
    private String addCode(int type, String groupName) {
        shadowOf(a).clickMenuItem(R.id.add);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_account_type)).setSelection(type);
        TestData.idle();
        Spinner groups = d.findViewById(R.id.spinner_groups);
        // Selects the spinner entry whose text equals groupName; a null name skips the loop and
        // keeps the default group.
        for (int i = 0; groupName != null && i < groups.getCount(); i++)
            if (groupName.equals(groups.getItemAtPosition(i).toString())) groups.setSelection(i);
        // Ids are read before and after the positive button, and exactly one new id must appear.
        Set<String> before = codes();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        Set<String> added = codes();
        added.removeAll(before);
        assertEquals(1, added.size());
        String code = added.iterator().next();
        assertNotNull(row(rv, code)); // shown at once
        return code;
    }

    @Test
    public void addCreatesAnUnusedCodeForTheChosenGroupOrForAdmins() {
        String gid = TestData.group("New codes " + tag, "E", "3");
        admin("Adding Codes Admin");
        open();
        // Position 0 stores type E with the chosen group's id. Position 2 below stores type A with
        // the fixed ADMINS-GROUP-ID, with no group picked.
        String code = addCode(0, "New codes " + tag);
        assertEquals(true, field("reg_codes/" + code, "state"));
        assertEquals("E", field("reg_codes/" + code, "type"));
        assertEquals(gid, field("reg_codes/" + code, "group"));

        code = addCode(2, null);
        assertEquals(true, field("reg_codes/" + code, "state"));
        assertEquals("A", field("reg_codes/" + code, "type"));
        assertEquals("ADMINS-GROUP-ID", field("reg_codes/" + code, "group"));

        // Create before the groups have loaded makes no code and says there is no group
        Set<String> before = codes();
        // The positive button is pressed with no idle after the dialog opens, so the groups have
        // not loaded yet.
        shadowOf(a).clickMenuItem(R.id.add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        // The set of ids is unchanged: no document was written.
        assertEquals(before, codes());
        assertEquals(a.getString(R.string.no_groups), ShadowToast.getTextOfLatestToast());

        // offline the codes never load, and an added code is still listed
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity is opened again, and addCode checks the new code's
        // row on this fresh screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        addCode(2, null);
    }

    /**
     * Opens the row's popup with a click and calls its item listener directly with the chosen
     * item.
     */
    private void menu(View row, int item) {
        row.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        TestData.idle();
    }

    @Test
    public void rowMenuCopiesSharesOrDeletesTheCode() {
        String code = "menu" + tag;
        put("reg_codes/" + code, "state", true, "group", "none", "type", "E");
        admin("Menu Codes Admin");
        open();
        menu(row(rv, code), R.id.menu_copy);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds the code itself.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        menu(row(rv, code), R.id.menu_share);
        // Share starts a chooser that wraps an ACTION_SEND intent; only the end of its text is
        // checked, and it must be the code.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));

        menu(row(rv, code), R.id.menu_delete);
        // After delete the stored state reads null and the row is gone from the list.
        assertNull(field("reg_codes/" + code, "state"));
        assertNull(row(rv, code));

        // two rows deleted before the first reply: each removes its own row
        for (String c : new String[]{"del1" + tag, "del2" + tag, "del3" + tag})
            put("reg_codes/" + c, "state", true, "group", "none", "type", "E");
        open();
        // Both deletes are chosen before any idle, so their replies come back only after both were
        // requested.
        for (View r : new View[]{row(rv, "del1" + tag), row(rv, "del2" + tag)}) {
            r.performClick();
            PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(R.id.menu_delete));
        }
        TestData.idle();
        assertNull(row(rv, "del1" + tag));
        assertNull(row(rv, "del2" + tag));
        // del3 was not chosen and must stay listed.
        assertNotNull(row(rv, "del3" + tag));
    }
}
