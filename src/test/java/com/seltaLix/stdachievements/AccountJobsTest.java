/*
 * Robolectric tests for Account_activity that run each account action against the backend helpers.
 * open makes a fresh user of a given type, seeds its admin_desc and phone_num, and calls show.
 * show loads the profile, starts the activity, lets pending work finish, drains started activities
 * and clears the toast record, so later counts see only the test's own toasts. save presses the
 * save button, and confirm types a password into the dialog that follows. The result then arrives
 * before the assertions read the users document through me.
 */
package com.seltaLix.stdachievements;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.seltaLix.stdachievements.AccountSettings.Account_activity;
import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.Electronic.Electronic_activity;
import com.seltaLix.stdachievements.backend.UserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Account settings: shown fields, save with the password, its error paths, and a new picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set by open, or directly in the picture test, and read by me to fetch the user's document.
     */
    private String uid;
    private String email;

    private Account_activity open(String type) {
        email = TestData.email();
        uid = LoginJobsTest.newUser(email, type);
        // The phone is stored with a leading "20": the field later shows "1000000000", and typing
        // "1112223334" is saved as "201112223334".
        FirebaseFirestore.getInstance().collection("users").document(uid).update("admin_desc", "old desc",
                "phone_num", "201000000000"); // as the app stores it
        return show();
    }

    private Account_activity show() {
        LoginJobsTest.loadProfile();
        // setup() brings the activity to the resumed state before the pending work is idled.
        Account_activity acc = Robolectric.buildActivity(Account_activity.class).setup().get();
        TestData.idle();
        LoginJobsTest.drain();
        // Cleared after setup so toasts from loading do not count toward shownToastCount.
        ShadowToast.reset();
        return acc;
    }

    private static String text(Account_activity acc, int id) {
        return LoginJobsTest.edit(acc, id).getText().toString();
    }

    private static void type(Account_activity acc, int id, String s) {
        LoginJobsTest.edit(acc, id).setText(s);
    }

    /** Save, then the password in the dialog it asks with. */
    private static void save(Account_activity acc, String pwd) {
        LoginJobsTest.click(acc, R.id.savebtn);
        confirm(pwd);
    }

    private static void confirm(String pwd) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_input)).setText(pwd);
        // In this dialog the negative button is the one that submits the password.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestData.idle();
    }

    private DocumentSnapshot me() {
        return LoginJobsTest.doc("users", uid);
    }

    @Test
    public void showsTheProfileAndSaveWritesEachChangedFieldReloadsAndOpensTheHomeOnce() {
        Account_activity acc = open("A");
        assertEquals("name A", text(acc, R.id.acc_name));
        assertEquals(email, text(acc, R.id.acc_email));
        assertEquals("1000000000", text(acc, R.id.acc_phone));
        assertEquals(View.VISIBLE, acc.findViewById(R.id.about_admin_feild).getVisibility());
        assertEquals("old desc", text(acc, R.id.acc_about_admin));
        type(acc, R.id.acc_name, "Salma");
        // The name is back to its stored value, so this save has no changed field; the check below
        // only needs the dialog to close.
        type(acc, R.id.acc_name, "name A"); // back as it was: nothing to write
        save(acc, "secret1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait ends
        String newEmail = TestData.email();
        type(acc, R.id.acc_name, "Salma");
        type(acc, R.id.acc_email, newEmail);
        type(acc, R.id.acc_phone, "1112223334");
        type(acc, R.id.acc_about_admin, "new desc");
        // Both new password fields match and are long enough, so the auth password changes too.
        type(acc, R.id.new_pwd, "secret2");
        type(acc, R.id.new_pwd2, "secret2");
        save(acc, "secret1");

        assertEquals("Salma", me().getString("name"));
        assertEquals("201112223334", me().getString("phone_num"));
        assertEquals("new desc", me().getString("admin_desc"));
        // Exactly one toast: saving several fields at once still reports once.
        assertEquals(acc.getString(R.string.account_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, LoginJobsTest.drain(Admin_activity.class));
        assertEquals("Salma", UserProperties.getInstance().getUserDetails().getName());
        assertEquals(newEmail, UserProperties.getInstance().getUserDetails().getEmail());
        // Signing in again with the new e-mail and password proves both auth updates went through;
        // the task is read at once, with no wait.
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(newEmail, "secret2").isSuccessful());
    }

    @Test
    public void wrongPasswordSaysSoAndAsksAgain() {
        Account_activity acc = open("E");
        assertEquals(View.GONE, acc.findViewById(R.id.about_admin_feild).getVisibility()); // not an admin
        type(acc, R.id.acc_name, "Salma");
        LoginJobsTest.click(acc, R.id.savebtn);
        // Kept so the check below can tell that the retry opens a new dialog rather than leaving
        // the first one.
        Dialog first = ShadowDialog.getLatestDialog();
        confirm("wrong1");
        assertEquals(acc.getString(R.string.pwd_is_wrong), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The wrong password saved nothing.
        assertEquals("name E", me().getString("name"));

        confirm("secret1");
        assertEquals("Salma", me().getString("name"));
        assertEquals(1, LoginJobsTest.drain(Electronic_activity.class));
    }

    @Test
    public void shortOrMismatchedNewPasswordSaysSoAndTheRestSavesOnce() {
        // Each row holds the new password, its repeat, and the name of the string resource
        // expected in a toast. "abc" is too short, and "secret8" does not match "secret9".
        String[][] pwds = {{"abc", "abc", "pwd_short"}, {"secret8", "secret9", "pwds_not_matched"}};
        for (String[] p : pwds) {
            // open makes a new user each round, so the second case does not see the first one's
            // changes.
            Account_activity acc = open("E");
            type(acc, R.id.acc_name, "Salma");
            type(acc, R.id.new_pwd, p[0]);
            type(acc, R.id.new_pwd2, p[1]);
            save(acc, "secret1");
            // Looks up the message id from its name at run time.
            int msg = acc.getResources().getIdentifier(p[2], "string", acc.getPackageName());
            assertTrue(ShadowToast.showedToast(acc.getString(msg)));
            assertEquals("Salma", me().getString("name"));
            assertEquals(1, LoginJobsTest.drain(Electronic_activity.class));
            // The old password still works, so the rejected new password was not applied, though
            // the name was saved.
            assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
        }
    }

    @Test
    public void failedEmailUpdateIsReportedOnceAndTheHomeOpensOnce() {
        String taken = TestData.email();
        // Another user already holds this e-mail, so changing to it must fail.
        LoginJobsTest.newUser(taken, "E");
        Account_activity acc = open("E");
        type(acc, R.id.acc_name, "Salma");
        type(acc, R.id.acc_email, taken);
        save(acc, "secret1");
        assertTrue(ShadowToast.showedToast(acc.getString(R.string.email_not_updated)));
        assertEquals(2, ShadowToast.shownToastCount()); // that one and account_saved
        assertEquals(1, LoginJobsTest.drain(Electronic_activity.class));
        assertEquals("Salma", me().getString("name"));
        // The auth e-mail stays the old one while the name change is kept.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void newPictureReplacesTheOldOneAndIsShown() throws Exception {
        // Skips open so the old picture is in storage before show loads the profile.
        uid = LoginJobsTest.newUser(TestData.email(), "E");
        StorageReference oldRef = FirebaseStorage.getInstance().getReference()
                .child("users/" + uid + "/profilepic/ppic1.jpg");
        oldRef.putFile(Uri.fromFile(LoginJobsTest.file(new byte[]{1, 2, 3})));
        Account_activity acc = show();
        // The profile picture cached for the user is the one stored above.
        assertEquals(oldRef, UserProperties.getInstance().getUserPpicFromTemp(uid));

        RegistrationJobsTest.pickAndCrop(acc);
        List<StorageReference> stored = RegistrationJobsTest.ppics(uid);
        // Exactly one picture is left in the user's folder and it is not the old one.
        assertEquals(1, stored.size());
        assertNotEquals(oldRef, stored.get(0));
        // ppicView was reloaded with the new picture, not the deleted one
        assertEquals(stored.get(0), UserProperties.getInstance().getUserPpicFromTemp(uid));
    }
}
