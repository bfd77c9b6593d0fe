/*
 * Drives sign-up on the Registration screen under Robolectric, then the WelcomeActivity that a new
 * account reaches. A registration code is first stored through RegCodePumper. form fills every
 * field and register presses the button. The tests then read the Firebase Auth user and Firestore
 * documents back to check the account, the code's state and which screen was started. The welcome
 * tests build a signed-in user of a given type, drive the picture or avatar flow, and check
 * Storage, Firestore and the shown image.
 */
package com.seltaLix.stdachievements;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsChoese;
import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsList;
import com.seltaLix.stdachievements.RegCodes.RegCodeDetails;
import com.seltaLix.stdachievements.RegCodes.RegCodePumper;
import com.seltaLix.stdachievements.Reg_wizard.Registration;
import com.seltaLix.stdachievements.Reg_wizard.WelcomeActivity;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Registration with a code, then the welcome screen's picture, avatar and skip. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /** Makes a code as the codes manager does; returns it. */
    static String code(String type, String group) {
        // The code string is never set here; the value returned at the end is read back from d
        // after the store call has been drained, so it is what setRegCode wrote into d.
        RegCodeDetails d = new RegCodeDetails();
        d.setRegCode_type(type);
        d.setRegCode_group(group);
        // State true marks the code as unused: a successful registration is expected to flip it to
        // false and record used_by, while failed attempts must leave it true.
        d.setRegCode_State(true);
        // Both callbacks are empty, so success or failure is not observed here; the only output is
        // the code left in d.
        RegCodePumper.setRegCode(d, new RegCodePumper.RegCodeSetListener() {
            public void onCodeSet(RegCodeDetails details) {
            }

            public void onError(int errorType) {
            }
        });
        // Runs queued work so the asynchronous write has completed before getRegCode is read.
        TestData.idle();
        return d.getRegCode();
    }

    /**
     * Signs out before building a fresh screen, so a current user seen after submitting can only
     * come from this submission; the failure tests rely on this when they assert that no user is
     * signed in.
     */
    private static Registration form(String code, String email, String pwd, String pwd2, boolean terms) {
        TestData.signOut();
        LoginJobsTest.drain();
        Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
        LoginJobsTest.edit(reg, R.id.reg_code).setText(code);
        LoginJobsTest.edit(reg, R.id.reg_name).setText("Mona");
        LoginJobsTest.edit(reg, R.id.reg_email).setText(email);
        // Typed without a prefix; the first test expects the stored phone_num to be "20" followed
        // by these digits, i.e. "201001234567".
        LoginJobsTest.edit(reg, R.id.reg_phone).setText("1001234567");
        LoginJobsTest.edit(reg, R.id.reg_pwd).setText(pwd);
        LoginJobsTest.edit(reg, R.id.reg_rpwd).setText(pwd2);
        ((CheckBox) reg.findViewById(R.id.terms)).setChecked(terms);
        return reg;
    }

    /**
     * Fixes matching passwords and ticked terms, so only the code and email decide the outcome;
     * the button is clicked and the screen returned with no further draining here.
     */
    private static Registration register(String code, String email) {
        Registration reg = form(code, email, "secret1", "secret1", true);
        LoginJobsTest.click(reg, R.id.regbtn);
        return reg;
    }

    @Test
    public void unusedCodeCreatesTheAccountMarksTheCodeAndOpensWelcomeOrAdminHome() {
        // Runs once per account type; the admin type "A" gets the literal group id
        // "ADMINS-GROUP-ID", while E and G get a group made by TestData.group with the same type.
        for (String type : new String[]{"E", "G", "A"}) {
            String gid = type.equals("A") ? "ADMINS-GROUP-ID" : TestData.group("team", type, "1");
            String code = code(type, gid);
            String email = TestData.email();
            Registration reg = register(code, email);

            // A successful registration leaves the new account signed in, so the current uid names
            // the user document to check.
            String uid = FirebaseAuth.getInstance().getUid();
            assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
            DocumentSnapshot user = LoginJobsTest.doc("users", uid);
            assertEquals("Mona", user.getString("name"));
            assertEquals("201001234567", user.getString("phone_num"));
            assertEquals(type, user.getString("account_type"));
            assertEquals(gid, user.getString("g_id"));
            assertNotNull(user.getDate("created_at"));
            // The code's document id is the code string itself; once used, state is false and
            // used_by holds the new uid.
            DocumentSnapshot used = LoginJobsTest.doc("reg_codes", code);
            assertFalse(used.getBoolean("state"));
            assertEquals(uid, used.getString("used_by"));
            // Admin accounts must reach Admin_activity and the other two types WelcomeActivity,
            // compared by the class name of the next started screen.
            assertEquals((type.equals("A") ? Admin_activity.class : WelcomeActivity.class).getName(),
                    LoginJobsTest.screen(LoginJobsTest.next()));
        }
    }

    @Test
    public void usedOrUnknownCodeOrTakenEmailShowsItsMessageAndCreatesNoAccount() {
        String gid = TestData.group("team", "E", "1");
        String code = code("E", gid);
        // The first registration consumes the code and leaves its account signed in; that
        // account's email is kept as the taken email for the last case.
        register(code, TestData.email());
        String taken = FirebaseAuth.getInstance().getCurrentUser().getEmail();

        // Reusing the consumed code must show the used-code message; form signed the first account
        // out, so a null user shows that no new account was made.
        Registration reg = register(code, TestData.email());
        assertEquals(reg.getString(R.string.used_regcode), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        reg = register("zzzz00", TestData.email());
        assertEquals(reg.getString(R.string.invalid_regcode), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A valid unused code with a taken email fails at account creation: the duplicate-user
        // toast appears, the fresh code keeps state true and no next screen is started.
        String fresh = code("E", gid);
        reg = register(fresh, taken);
        assertEquals("هذا المستخدم مسجل لدينا من قبل", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(LoginJobsTest.doc("reg_codes", fresh).getBoolean("state"));
        assertNull(LoginJobsTest.next());
    }

    @Test
    public void formRulesShowSaripaarMessages() {
        String code = code("E", TestData.group("team", "E", "1"));
        String e = TestData.email();
        // The passwords differ ("secret1" and "secret2"), so the validation error is set on the
        // repeat-password field rather than shown as a toast.
        Registration reg = form(code, e, "secret1", "secret2", true);
        LoginJobsTest.click(reg, R.id.regbtn);
        assertTrue(LoginJobsTest.edit(reg, R.id.reg_rpwd).getError().toString().contains("كلمة السر غير متطابقة"));
        // With matching passwords but the terms box unchecked, the rule is reported as a toast.
        form(code, e, "secret1", "secret1", false).findViewById(R.id.regbtn).performClick();
        assertEquals("يجب ان توافق علي الشروط و سياسية الإستخدام!", ShadowToast.getTextOfLatestToast());

        // Drains pending work so that, had either submission reached Firebase, its account or code
        // change would now be visible; neither may have happened.
        TestData.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(LoginJobsTest.doc("reg_codes", code).getBoolean("state"));
    }

    // 4. WelcomeActivity

    static WelcomeActivity welcome(String type) {
        // Creates a user of the given type and loads its profile before the screen is built, so
        // WelcomeActivity starts with that profile in place.
        LoginJobsTest.newUser(TestData.email(), type);
        LoginJobsTest.loadProfile();
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Picks an 800x600 image through the picker and runs the crop screen on it, as a user would. */
    static void pickAndCrop(Activity screen) throws Exception {
        // Granted before the click, after which the screen is expected to start a chooser intent
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginJobsTest.click(screen, R.id.editppic);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 800x600 bitmap is JPEG-encoded at quality 90 and written to a file whose Uri is
        // returned as the chooser's data with RESULT_OK.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri src = Uri.fromFile(LoginJobsTest.file(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(src));

        // Receiving the picked image must make the screen start the crop activity with
        // UCrop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // UCropActivity is run on the screen's crop intent; whatever result code and intent it
        // holds after setup are delivered back to the screen, then idling lets the upload and
        // reload complete.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestData.idle();
    }

    static List<StorageReference> ppics(String uid) {
        // A one-element array lets the success lambda store the listing; idling runs that listener
        // before getItems is read.
        final ListResult[] r = new ListResult[1];
        FirebaseStorage.getInstance().getReference().child("users/" + uid + "/profilepic").listAll()
                .addOnSuccessListener(l -> r[0] = l);
        TestData.idle();
        return r[0].getItems();
    }

    @Test
    public void studentPicksAndCropsAPictureThatIsStoredAndShown() throws Exception {
        WelcomeActivity welcome = welcome("E");
        String uid = FirebaseAuth.getInstance().getUid();
        pickAndCrop(welcome);

        List<StorageReference> stored = ppics(uid);
        assertEquals(1, stored.size());
        // Reads the uploaded object as a file under the JVM temp directory in firebase-storage
        // followed by the object's path; the 800x600 source must come back as 500x500.
        Bitmap saved = BitmapFactory.decodeFile(System.getProperty("java.io.tmpdir") + "/firebase-storage"
                + stored.get(0).getPath());
        assertEquals(500, saved.getWidth()); // cropped square, at most 500 px
        assertEquals(500, saved.getHeight());
        // ppicView was reloaded and handed the stored picture to the image loader
        assertEquals(stored.get(0), UserProperties.getInstance().getUserPpicFromTemp(uid));

        // a second picture replaces the first, and the loader is handed the new one
        pickAndCrop(welcome);
        // After the second crop the folder still holds one object, and its reference differs from
        // the first one's.
        List<StorageReference> second = ppics(uid);
        assertEquals(1, second.size());
        assertNotEquals(stored.get(0), second.get(0));
        assertEquals(second.get(0), UserProperties.getInstance().getUserPpicFromTemp(uid));
    }

    @Test
    public void gamificationUserPicksAnAvatarThatIsSavedAndShownThenSkipOpensTheHome() {
        WelcomeActivity welcome = welcome("G");
        String uid = FirebaseAuth.getInstance().getUid();
        // For a gamification account the same button starts AvatarsChoese, which is built here
        // from the started intent.
        LoginJobsTest.click(welcome, R.id.editppic);
        ShadowActivity.IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
        AvatarsChoese avatars = Robolectric.buildActivity(AvatarsChoese.class, pick.intent).setup().get();
        TestData.idle();
        RecyclerView grid = avatars.findViewById(R.id.gridview);
        // Position 2 is the third avatar, whose code the test expects to be "avatar03".
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.avatarview).performClick();
        TestData.idle();

        // Choosing must finish the chooser and write avatar_code to the user document before its
        // result reaches the welcome screen.
        assertTrue(avatars.isFinishing());
        assertEquals("avatar03", LoginJobsTest.doc("users", uid).getString("avatar_code"));
        shadowOf(welcome).receiveResult(pick.intent, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());
        TestData.idle();
        FireImage ppic = welcome.findViewById(R.id.ppicView);
        // The profile view must now show the drawable built from the resource id that AvatarsList
        // maps "avatar03" to.
        assertEquals(AvatarsList.getAvatarId("avatar03"), shadowOf(ppic.getDrawable()).getCreatedFromResId());

        LoginJobsTest.click(welcome, R.id.skip);
        assertEquals(LoginJobsTest.home("G").getName(), LoginJobsTest.screen(LoginJobsTest.next()));
    }
}
