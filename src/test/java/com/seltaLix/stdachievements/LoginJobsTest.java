/*
 * Robolectric tests for app start, sign in, password reset, logout and the About screen, using the
 * same Firebase instances the app reaches. Started activities are read from the application-wide
 * queue through next. drain empties that queue while counting starts of one screen, which is how
 * the logout tests tell their own LoginActivity start apart from those of homes still listening
 * from earlier tests. newUser, loadProfile and openHome set up a signed-in user of type A, E or G,
 * and the uid and others fields carry state from openHome into the logout loop. Each step that
 * triggers callbacks is followed by TestData.idle before asserting.
 */
package com.seltaLix.stdachievements;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Electronic.Electronic_activity;
import com.seltaLix.stdachievements.Gamification.Gamification_Activity;
import com.seltaLix.stdachievements.Reg_wizard.Registration;
import com.seltaLix.stdachievements.Views.PrivacyDialog;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.seltaLix.stdachievements.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Start (Launcher and its update check), sign in, logout from each home, and About. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** The next activity started by any screen (Robolectric keeps one list for the app). */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Empties the list; returns how many starts of the screen it held. */
    static int drain(Class<?> of) {
        int n = 0;
        // Loops until next returns null, so the queue is empty afterwards whatever screen each
        // Intent named; only starts of the given class are counted.
        for (Intent i; (i = next()) != null; )
            if (of.getName().equals(screen(i))) n++;
        return n;
    }

    static int drain() {
        return drain(LoginActivity.class);
    }

    /** Clicks the view as a user would and lets the callbacks run. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestData.idle();
    }

    static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    static String screen(Intent i) {
        // A null Intent gives null, so assertEquals reports a missing start instead of throwing.
        return i == null ? null : i.getComponent().getClassName();
    }

    static Class<? extends Activity> home(String type) {
        // "A" maps to the admin home, "E" to the electronic home, and any other type, "G"
        // included, to the gamification home.
        return type.equals("A") ? Admin_activity.class
                : type.equals("E") ? Electronic_activity.class : Gamification_Activity.class;
    }

    /** Signs up a user of the type (students in a new group of that type); returns the uid. */
    static String newUser(String email, String type) {
        TestData.signOut();
        // Admins join the fixed admins group; students get a fresh group named after their type.
        String gid = type.equals("A") ? "ADMINS-GROUP-ID" : TestData.group("team " + type, type, "1");
        // The name is "name " plus the type, e.g. "name G", which the launcher test checks.
        return TestData.user(email, "name " + type, type, gid);
    }

    /** Loads the signed-in user's profile as the app does before a screen that reads it. */
    static void loadProfile() {
        // Clearing first makes getInstance read the current user rather than keep a profile from
        // an earlier sign-in.
        UserProperties.clearInstance();
        UserProperties.getInstance();
        TestData.idle();
    }

    static DocumentSnapshot doc(String coll, String id) {
        final DocumentSnapshot[] d = new DocumentSnapshot[1];
        // The success listener fills the array; d[0] stays null if the get fails, while a missing
        // document still gives a snapshot whose exists is false, which the logout test uses.
        FirebaseFirestore.getInstance().collection(coll).document(id).get().addOnSuccessListener(s -> d[0] = s);
        TestData.idle();
        return d[0];
    }

    // 1. Launcher

    static File file(byte[] content) throws Exception {
        // try-with-resources closes the stream so the file holds exactly content before it is
        // uploaded.
        File f = File.createTempFile("file", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    private static Launcher launch() {
        // idle after setup lets the launcher's version and sign-in checks finish, so the dialog or
        // the next started screen is ready to assert.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestData.idle();
        return launcher;
    }

    @Test
    public void newerReleaseShowsChangeLogUpdateOpensStoreCancelFinishesElseLoginOpens() throws Exception {
        TestData.signOut();
        // A random code from 1000 to 1000999 keeps each run's version document separate; the test
        // relies on it being treated as a newer release.
        long code = 1000 + new Random().nextInt(1000000);
        Map<String, Object> v = new HashMap<>();
        v.put("version_code", code);
        // The change log marks line breaks with the literal [newline] text, which the dialog must
        // turn into a real line break, as checked below.
        v.put("change_log", "faster[newline]fixes");
        v.put("released_date", new Date());
        v.put("is_playstore_update", true);
        FirebaseFirestore.getInstance().collection("app_version").document("v" + code).set(v);
        StorageReference apk = FirebaseStorage.getInstance().getReference().child("versions/" + code + "/release.apk");
        // The release file under versions/<code>/ is what makes the version an update; the last
        // part of the test deletes it to show the opposite.
        apk.putFile(Uri.fromFile(file(new byte[]{1, 2, 3})));
        try {
            Launcher launcher = launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("faster\nfixes", ((TextView) dialog.findViewById(R.id.changelogtext)).getText().toString());
            // The positive button must start an ACTION_VIEW Intent for this package's store page.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestData.idle();
            Intent store = next();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.seltaLix.stdachievements", store.getDataString());

            // A second launch shows the dialog again; the negative button must finish the launcher
            // without starting anything.
            launcher = launch();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestData.idle();
            assertTrue(launcher.isFinishing());
            assertNull(next());

            apk.delete(); // a newer version without its release is no update
            launcher = launch();
            assertEquals(LoginActivity.class.getName(), screen(next()));
            assertTrue(launcher.isFinishing());
        } finally {
            // The finally block removes the version document and the release even when an assert
            // fails, so later launches elsewhere are not offered this update.
            FirebaseFirestore.getInstance().collection("app_version").document("v" + code).delete();
            apk.delete();
            TestData.idle();
        }
    }

    @Test
    public void launcherOpensTheHomeOfEachTypeWithTheProfileLoaded() {
        // Each pass signs up a fresh user of one type, so the launcher must load that user's
        // profile before opening the matching home.
        for (String type : new String[]{"A", "E", "G"}) {
            String uid = newUser(TestData.email(), type);
            Launcher launcher = launch();
            assertEquals(home(type).getName(), screen(next()));
            assertTrue(launcher.isFinishing());
            // The profile must already hold the new uid and name even though this test never calls
            // loadProfile.
            UserDetails me = UserProperties.getInstance().getUserDetails();
            assertEquals(uid, me.getUid());
            assertEquals("name " + type, me.getName());
        }
    }

    // 2. LoginActivity

    private static LoginActivity login(String email, String pwd) {
        // Fields are filled after setup, so only the click triggers validation and sign in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        edit(login, R.id.login_email).setText(email);
        edit(login, R.id.login_pwd).setText(pwd);
        return login;
    }

    @Test
    public void rightEmailAndPasswordReachTheHomeOfTheUsersType() {
        String email = TestData.email();
        String uid = newUser(email, "G");
        // Signing out after newUser ensures any signed-in user afterwards comes from the login
        // button.
        TestData.signOut();
        LoginActivity login = login(email, "secret1");
        click(login, R.id.login_btn);
        assertEquals(Gamification_Activity.class.getName(), screen(next()));
        assertTrue(login.isFinishing());
        // The profile singleton must hold the signed-in uid by the time the home opens.
        assertEquals(uid, UserProperties.getInstance().getUserDetails().getUid());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowAMessageAndStay() {
        String email = TestData.email();
        newUser(email, "E");
        TestData.signOut();
        LoginActivity login = login(email, "wrong1");
        click(login, R.id.login_btn);
        // A wrong password shows the login_failed toast, starts nothing, keeps the screen open and
        // leaves nobody signed in.
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Each empty field gets the login_field_required error on that field: first a blank email
        // with a valid password, then a blank password with a known email.
        login = login("", "secret1");
        String required = login.getString(R.string.login_field_required);
        click(login, R.id.login_btn);
        assertEquals(required, edit(login, R.id.login_email).getError().toString());
        login = login(email, "");
        click(login, R.id.login_btn);
        assertEquals(required, edit(login, R.id.login_pwd).getError().toString());
        assertNull(next());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void registerLinkOpensRegistration() {
        TestData.signOut();
        // The register link needs no input, so empty fields are enough.
        login("", "").findViewById(R.id.login_register).performClick();
        assertEquals(Registration.class.getName(), screen(next()));
    }

    @Test
    public void forgotPasswordSendsTheResetMailOrSaysItFailedOnce() {
        String email = TestData.email();
        newUser(email, "E");
        TestData.signOut();
        LoginActivity login = login(email, "");
        click(login, R.id.login_forgot_pwd);
        // The known address must appear in the reset emails recorded by the FirebaseAuth instance
        // the tests use.
        assertTrue(FirebaseAuth.getInstance().getSentPasswordResetEmails().contains(email));
        assertEquals(login.getString(R.string.login_reset_sent), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A fresh address with no account makes the reset fail; exactly one toast, the failure
        // one, must appear.
        login = login(TestData.email(), "");
        click(login, R.id.login_forgot_pwd);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.login_reset_failed), ShadowToast.getTextOfLatestToast());
    }

    // 6 and 7. Logout from each home, About from one

    private String uid;
    /**
     * Read by the logout loop, which expects exactly this many extra LoginActivity starts on top
     * of the one from the home being logged out.
     */
    private int others;

    /**
     * Signs up a user of the type, loads the profile and opens the home. Homes opened before stay
     * auth listeners (the app never removes them): others counts those that opened LoginActivity
     * on the sign-out this starts with.
     */
    private Activity openHome(String type) {
        // Emptying the queue first makes the count below cover only starts caused by this sign-up.
        drain();
        uid = newUser(TestData.email(), type);
        others = drain();
        loadProfile();
        Activity home = Robolectric.buildActivity(home(type)).setup().get();
        TestData.idle();
        // Drains whatever the new home started while opening, so the logout assertions see only
        // starts caused by the logout.
        drain();
        return home;
    }

    /**
     * Runs a drawer item by id without opening the drawer, then idles so the item's action
     * completes.
     */
    private static void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestData.idle();
    }

    @Test
    public void logoutFromEachHomeSignsOutClearsProfileAndTokenAndOpensLogin() {
        // Read once before the loop: every home must store this same token under tokens/<uid> for
        // its user.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // type, and whether the home's logout button (else the drawer item) is used
        Object[][] ways = {{"E", true}, {"E", false}, {"G", true}, {"A", false}};
        // ways covers both logout paths for E and one path each for G and A: true taps the
        // logout_button view, false the nav_logout drawer item.
        for (Object[] way : ways) {
            Activity home = openHome((String) way[0]);
            assertEquals(token, doc("tokens", uid).getString("token"));
            if ((Boolean) way[1]) {
                click(home, R.id.logout_button);
            } else {
                drawer(home, R.id.nav_logout);
            }
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            // Logout must delete the token document, sign out and clear the cached uid.
            assertFalse(doc("tokens", uid).exists());
            assertNull(UserProperties.getInstance().getUserDetails().getUid());
            Intent login = next();
            assertEquals(LoginActivity.class.getName(), screen(login));
            // The login start must carry FLAG_ACTIVITY_CLEAR_TASK, so the task holding the home is
            // cleared.
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals(others, drain()); // so this home opened it too
        }
    }

    @Test
    public void aboutFromAHomeShowsNameVersionAndPrivacy() {
        drawer(openHome("E"), R.id.nav_about);
        Intent opened = next();
        assertEquals(About_activity.class.getName(), screen(opened));
        // The About screen is built from the Intent the drawer started, so it gets whatever extras
        // that Intent carries.
        About_activity about = Robolectric.buildActivity(About_activity.class, opened).setup().get();
        assertEquals(about.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        // The version line is about_version formatted with "1.0", the version name the test build
        // is expected to report.
        assertEquals(about.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        click(about, R.id.about_privacy);
        PrivacyDialog privacy = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The privacy dialog's WebView must load the privacy page bundled in the app's assets.
        assertEquals("file:///android_asset/html/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
