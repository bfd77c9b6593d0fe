package com.seltaLix.stdachievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.seltaLix.stdachievements.Missions.Posts.PostsActivity;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.Viewr.ViewrActivity;
import com.seltaLix.stdachievements.backend.UserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 7: a task's posts, from list to result. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h9000dp")
public class PostsJobsTest {

    private static final String T1 = "t1-m1-l3"; // "تحديد المشكلة التعليمية"
    private static final FirebaseFirestore DB = FirebaseFirestore.getInstance();
    private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    /** Loads the signed-in user's profile as the app does before opening a screen. */
    private static String load() {
        UserProperties.clearInstance();
        UserProperties.getInstance();
        TestData.idle();
        return FirebaseAuth.getInstance().getUid();
    }

    private static String student(String email, String name, String type) {
        TestData.signOut();
        TestData.user(email, name, type, TestData.group("g " + name, type, "3"));
        return load();
    }

    private static String admin(String email, String name) {
        TestData.signOut();
        TestData.user(email, name, "A", null);
        return load();
    }

    private static void signIn(String email) {
        TestData.signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        TestData.idle();
        load();
    }

    private static String post(String uid, String task, String body, long ageMin, String folder, Map<String, Object> review) {
        Map<String, Object> m = new HashMap<>();
        m.put("post_body", body);
        m.put("task", task);
        m.put("posted_by", uid);
        m.put("post_date", new Date(System.currentTimeMillis() - ageMin * 60000));
        if (folder != null) m.put("post_attachs_folder", folder);
        if (review != null) m.put("post_review", review);
        return DB.collection("posts").add(m).getResult().getId();
    }

    private static File tempFile(String name, String text) throws Exception {
        File f = new File(Files.createTempDirectory("pick").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Puts a file into storage under users/{uid}/posts/{folder}/ through the stand-in. */
    private static void stored(String uid, String folder, String name, String text) throws Exception {
        FirebaseStorage.getInstance().getReference().child("users/" + uid + "/posts/" + folder + "/" + name)
                .putFile(Uri.fromFile(tempFile(name, text)));
        TestData.idle();
    }

    private static PostsActivity open(String task, String uid, String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class)
                .putExtra("task_id", task).putExtra("user_id", uid);
        if (type != null) i.putExtra("account_type", type);
        PostsActivity a = Robolectric.buildActivity(PostsActivity.class, i).setup().get();
        TestData.idle();
        return a;
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View row(RecyclerView rv, int pos) {
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int vis(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static CharSequence notificationText(int id) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(id);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static List<QueryDocumentSnapshot> postsOf(String uid) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : DB.collection("posts").whereEqualTo("posted_by", uid).get().getResult()) out.add(d);
        return out;
    }

    private static Map<String, Object> review(String by, int mark) {
        Map<String, Object> r = new HashMap<>();
        r.put("review_by", by);
        r.put("review_date", new Date());
        r.put("review_mark", mark);
        r.put("review_notes", "notes");
        return r;
    }

    @Test
    public void listShowsTheUsersPostsForTheTaskNewestFirst() {
        String other = student(TestData.email(), "Other", "E");
        post(other, T1, "not mine", 5, null, null);
        String s = student(TestData.email(), "Sara", "E");
        post(s, T1, "older", 120, null, null);
        post(s, T1, "newer", 60, null, null);
        post(s, "t2-m1-l3", "other task", 1, null, null);

        PostsActivity a = open(T1, s, "E");
        assertEquals("تحديد المشكلة التعليمية", ((TextView) a.findViewById(R.id.posts_task_name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.posts_task_result).getVisibility());
        RecyclerView rv = list(a, R.id.posts_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.posts_empty).getVisibility());
        View first = row(rv, 0);
        assertEquals("newer", text(first, R.id.body));
        assertEquals("older", text(row(rv, 1), R.id.body));
        assertEquals("Sara", text(first, R.id.authorName));
        assertEquals("منذ ساعة", text(first, R.id.postDate));
        assertEquals(View.VISIBLE, vis(first, R.id.not_reviewd));
        assertEquals(View.VISIBLE, vis(first, R.id.emptyFilesList));

        first.findViewById(R.id.authorName).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserTimelineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(s, next.getStringExtra("user_id"));

        PostsActivity empty = open("t3-m1-l3", s, "E");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.posts_empty).getVisibility());
    }

    @Test
    public void publishUploadsPickedFilesAndAddsThePost() throws Exception {
        String s = student(TestData.email(), "Pub", "E");
        PostsActivity a = open(T1, s, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.posts_empty).getVisibility());

        a.findViewById(R.id.posts_attach).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(tempFile("report.txt", "my report")));
        clip.addItem(new ClipData.Item(Uri.fromFile(tempFile("drop.txt", "x"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(tempFile("photo.png", "png bytes"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(tempFile("report.txt", "second report"))));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, data);
        TestData.idle();
        RecyclerView picked = list(a, R.id.posts_picked_files);
        assertEquals(4, picked.getAdapter().getItemCount());
        assertEquals("drop.txt", text(row(picked, 1), R.id.file_name));
        row(picked, 1).findViewById(R.id.remove).performClick();
        TestData.idle();
        assertEquals(3, picked.getAdapter().getItemCount());

        ((EditText) a.findViewById(R.id.posts_body_box)).setText("my work");
        a.findViewById(R.id.posts_publish).performClick();
        TestData.idle();

        assertEquals(str(R.string.puplishing_finished), notificationText(18).toString());
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        assertEquals("StdAndroid", shadowOf(nm).getNotification(18).getChannelId());
        List<QueryDocumentSnapshot> docs = postsOf(s);
        assertEquals(1, docs.size());
        DocumentSnapshot d = docs.get(0);
        assertEquals("my work", d.getString("post_body"));
        assertEquals(T1, d.getString("task"));
        assertNotNull(d.getDate("post_date"));
        String folder = d.getString("post_attachs_folder");
        assertTrue(folder.startsWith("es"));
        File dir = new File(STORE, "users/" + s + "/posts/" + folder);
        assertEquals("my report", new String(Files.readAllBytes(new File(dir, "report.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "photo.png").isFile());
        assertFalse(new File(dir, "drop.txt").exists());
        assertEquals(3, dir.list().length); // both report.txt files kept

        RecyclerView rv = list(a, R.id.posts_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("my work", text(row(rv, 0), R.id.body));
        RecyclerView files = row(rv, 0).findViewById(R.id.files_listview);
        assertEquals(3, files.getAdapter().getItemCount());
        assertEquals(0, picked.getAdapter().getItemCount());
        assertEquals("", ((EditText) a.findViewById(R.id.posts_body_box)).getText().toString());
    }

    @Test
    public void publishRefusesAnEmptyPostAndReportsAFailedUpload() throws Exception {
        String s = student(TestData.email(), "Err", "E");
        PostsActivity a = open(T1, s, null);
        a.findViewById(R.id.posts_publish).performClick();
        assertEquals(str(R.string.posts_empty_post), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.posts_attach).performClick();
        File gone = tempFile("gone.txt", "x");
        assertTrue(gone.delete());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        a.findViewById(R.id.posts_publish).performClick();
        TestData.idle();
        assertEquals(str(R.string.puplishing_error), notificationText(18).toString());
        assertEquals(str(R.string.puplishing_error), ShadowToast.getTextOfLatestToast());
        assertTrue(postsOf(s).isEmpty());
        assertTrue(a.findViewById(R.id.posts_publish).isEnabled());
    }

    @Test
    public void attachmentOpensInTheViewerAndDownloads() throws Exception {
        String s = student(TestData.email(), "Att", "E");
        stored(s, "es1", "notes.txt", "attached text");
        post(s, T1, "with file", 5, "es1", null);
        PostsActivity a = open(T1, s, null);
        RecyclerView files = row(list(a, R.id.posts_list), 0).findViewById(R.id.files_listview);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals("notes.txt", text(row(files, 0), R.id.file_name));
        row(files, 0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewrActivity.class.getName(), view.getComponent().getClassName());

        // Left before the path resolves.
        Robolectric.buildActivity(ViewrActivity.class, view).create().start().resume().pause().stop().destroy();
        TestData.idle();
        ViewrActivity v = Robolectric.buildActivity(ViewrActivity.class, view).setup().get();
        TestData.idle();
        File f = new File(STORE, "users/" + s + "/posts/es1/notes.txt");
        assertEquals(Uri.fromFile(f).toString(), shadowOf((android.webkit.WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());

        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                str(R.string.app_name) + "/notes.txt");
        out.delete();
        shadowOf(v).getOptionsMenu().performIdentifierAction(R.id.download_item, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(v).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(out.exists());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.onRequestPermissionsResult(shadowOf(v).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestData.idle();
        assertEquals("attached text", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals(str(R.string.doanload_comleted), notificationText(14).toString());
    }

    @Test
    public void viewerSaysErrorOpenFileForAMissingFile() {
        student(TestData.email(), "View", "E");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewrActivity.class)
                .putExtra(ViewrActivity.FILE_URL_KEY, "/users/nobody/posts/es0/none.pdf");
        ViewrActivity v = Robolectric.buildActivity(ViewrActivity.class, i).setup().get();
        TestData.idle();
        assertEquals(str(R.string.error_open_file), ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
    }

    @Test
    public void authorDeletesAnUnreviewedPostWithItsFiles() throws Exception {
        String s = student(TestData.email(), "Del", "E");
        stored(s, "es7", "a.txt", "a");
        stored(s, "es8", "keep.txt", "k");
        post(s, T1, "to delete", 5, "es7", null);
        PostsActivity a = open(T1, s, null);
        View r = row(list(a, R.id.posts_list), 0);
        assertEquals(View.VISIBLE, vis(r, R.id.removePost));
        r.findViewById(R.id.removePost).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.remove_post_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();

        assertTrue(postsOf(s).isEmpty());
        assertFalse(new File(STORE, "users/" + s + "/posts/es7/a.txt").exists());
        assertTrue(new File(STORE, "users/" + s + "/posts/es8/keep.txt").exists());
        assertEquals(0, list(a, R.id.posts_list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.posts_empty).getVisibility());
    }

    @Test
    public void reviewedPostIsDeletableOnlyByAnAdmin() {
        String adminMail = TestData.email();
        String ad = admin(adminMail, "Boss");
        String sMail = TestData.email();
        String s = student(sMail, "Rev", "E");
        post(s, T1, "reviewed", 5, null, review(ad, 2));
        assertEquals(View.GONE, vis(row(list(open(T1, s, null), R.id.posts_list), 0), R.id.removePost));

        signIn(adminMail);
        PostsActivity a = open(T1, s, "E");
        View r = row(list(a, R.id.posts_list), 0);
        assertEquals(View.VISIBLE, vis(r, R.id.removePost));
        r.findViewById(R.id.removePost).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertTrue(postsOf(s).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.posts_empty).getVisibility());
    }

    @Test
    public void adminReviewIsSavedShownAndKeptAfterTheListRebinds() {
        String adminMail = TestData.email();
        String ad = admin(adminMail, "Judge");
        String sMail = TestData.email();
        String s = student(sMail, "Gamer", "G");
        post(s, T1, "to review", 60, null, null);
        String drop = post(s, T1, "to drop", 5, null, null);

        signIn(adminMail);
        PostsActivity a = open(T1, s, "G");
        RecyclerView rv = list(a, R.id.posts_list);
        // A review of a post deleted meanwhile reports the error and unlocks the form.
        DB.collection("posts").document(drop).delete();
        ((RadioButton) row(rv, 0).findViewById(R.id.review1)).setChecked(true);
        row(rv, 0).findViewById(R.id.saveReview).performClick();
        TestData.idle();
        assertEquals(str(R.string.review_error), ShadowToast.getTextOfLatestToast());
        assertTrue(row(rv, 0).findViewById(R.id.reviewRadioGroup).isEnabled());
        View r = row(rv, 1);
        assertEquals("to review", text(r, R.id.body));
        assertEquals(View.VISIBLE, vis(r, R.id.editReviewLayout));
        ((RadioButton) r.findViewById(R.id.review3)).setChecked(true);
        ((EditText) r.findViewById(R.id.review_notes_EditText)).setText("well done");
        r.findViewById(R.id.saveReview).performClick();
        TestData.idle();

        Map<String, Object> saved = null;
        for (QueryDocumentSnapshot d : postsOf(s))
            if ("to review".equals(d.getString("post_body"))) saved = (Map<String, Object>) d.get("post_review");
        assertEquals(ad, saved.get("review_by"));
        assertEquals(3L, saved.get("review_mark"));
        assertEquals("well done", saved.get("review_notes"));
        assertNotNull(saved.get("review_date"));
        assertEquals(View.VISIBLE, vis(r, R.id.viewReviewLayout));
        assertEquals(View.GONE, vis(r, R.id.editReviewLayout));
        assertEquals(str(R.string.review_3), text(r, R.id.reviewMarkView));
        assertEquals("Judge", text(r, R.id.reviewerUsername));
        assertEquals(Utilities.getDurationFromDate(new Date()), text(r, R.id.reviewDate));
        assertEquals(View.VISIBLE, vis(r, R.id.g_review_layout));
        assertEquals(R.mipmap.e_excellent, shadowOf(((ImageView) r.findViewById(R.id.reviwe_imge_excellent)).getDrawable()).getCreatedFromResId());
        // Its holder reused for the unreviewed post shows an empty form.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(1);
        rv.getAdapter().bindViewHolder(h, 0);
        assertEquals(-1, ((RadioGroup) r.findViewById(R.id.reviewRadioGroup)).getCheckedRadioButtonId());
        assertEquals("", text(r, R.id.review_notes_EditText));
        rv.getAdapter().bindViewHolder(h, 1);

        // A delete makes the list rebind; the review must stay on the post.
        row(rv, 0).findViewById(R.id.removePost).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        View kept = row(rv, 0);
        assertEquals("to review", text(kept, R.id.body));
        assertEquals(View.VISIBLE, vis(kept, R.id.viewReviewLayout));
        assertEquals(str(R.string.review_3), text(kept, R.id.reviewMarkView));

        signIn(sMail);
        View mine = row(list(open(T1, s, null), R.id.posts_list), 0);
        assertEquals(View.VISIBLE, vis(mine, R.id.viewReviewLayout));
        assertEquals(View.GONE, vis(mine, R.id.not_reviewd));
        assertEquals("well done", text(mine, R.id.reviewNotesView));
    }

    private static String comment(String postId, String by, String body, long ageMin) {
        Map<String, Object> c = new HashMap<>();
        c.put("c_by", by);
        c.put("c_body", body);
        c.put("c_timeDate", new Date(System.currentTimeMillis() - ageMin * 60000));
        return DB.collection("posts").document(postId).collection("comments").add(c).getResult().getId();
    }

    @Test
    public void commentsAreListedAddedAndDeleted() {
        String adminMail = TestData.email();
        String ad = admin(adminMail, "Teacher");
        String sMail = TestData.email();
        String s = student(sMail, "Talker", "E");
        String p = post(s, T1, "discuss", 300, null, null);
        String mine = comment(p, s, "first", 180);
        comment(p, ad, "second", 120);

        PostsActivity a = open(T1, s, null);
        View r = row(list(a, R.id.posts_list), 0);
        RecyclerView cl = r.findViewById(R.id.commenstListView);
        assertEquals(2, cl.getAdapter().getItemCount());
        View c0 = row(cl, 0), c1 = row(cl, 1);
        assertEquals("first", text(c0, R.id.commentBody));
        assertEquals("Talker", text(c0, R.id.commenterUsername));
        assertEquals("منذ 3 ساعات", text(c0, R.id.commentDate));
        assertEquals(View.GONE, vis(c0, R.id.adminViewText));
        assertEquals(View.VISIBLE, vis(c0, R.id.removeComment));
        assertEquals("Teacher", text(c1, R.id.commenterUsername));
        assertEquals(View.VISIBLE, vis(c1, R.id.adminViewText));
        assertEquals(View.GONE, vis(c1, R.id.removeComment));

        r.findViewById(R.id.saveComment).performClick();
        assertEquals(str(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.commentsBox)).setText("third");
        r.findViewById(R.id.saveComment).performClick();
        TestData.idle();
        assertEquals(3, cl.getAdapter().getItemCount());
        assertEquals("third", text(row(cl, 2), R.id.commentBody));
        assertEquals(3, DB.collection("posts").document(p).collection("comments").get().getResult().size());

        row(cl, 0).findViewById(R.id.removeComment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertFalse(DB.collection("posts").document(p).collection("comments").document(mine).get().getResult().exists());
        assertEquals(2, cl.getAdapter().getItemCount());
        assertEquals("second", text(row(cl, 0), R.id.commentBody));

        signIn(adminMail);
        RecyclerView acl = row(list(open(T1, s, null), R.id.posts_list), 0).findViewById(R.id.commenstListView);
        assertEquals(View.VISIBLE, vis(row(acl, 1), R.id.removeComment));
    }

    private static void result(String uid, String task, int mark, boolean finished) {
        Map<String, Object> m = new HashMap<>();
        m.put("mark", mark);
        m.put("finished", finished);
        m.put("mission_id", "mission-e-3-4");
        m.put("reviewed_by", "x");
        m.put("created_at", new Date());
        DB.collection("results").document(uid).collection("tasks").document(task).set(m);
    }

    @Test
    public void adminSetsTheTaskResultAndTheScoreFollows() {
        String adminMail = TestData.email();
        String ad = admin(adminMail, "Marker");
        String s = student(TestData.email(), "Scored", "E");
        result(s, "t1-m4-l3", 3, true);
        result(s, "t2-m4-l3", 3, true);
        result(s, "t3-m4-l3", 3, true);
        result(s, "t1-m1-l3", 5, false); // not finished: no score

        signIn(adminMail);
        PostsActivity a = open("t4-m4-l3", s, "E");
        a.findViewById(R.id.posts_task_result).performClick();
        TestData.idle();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RadioButton excellent = d.findViewById(R.id.excellent);
        CheckBox end = d.findViewById(R.id.end_task);
        assertFalse(excellent.isChecked());
        assertFalse(end.isChecked());
        excellent.setChecked(true);
        end.setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();

        DocumentSnapshot res = DB.collection("results").document(s).collection("tasks").document("t4-m4-l3").get().getResult();
        assertEquals(5L, (long) res.getLong("mark"));
        assertTrue(res.getBoolean("finished"));
        assertEquals("mission-e-3-4", res.getString("mission_id"));
        assertEquals(ad, res.getString("reviewed_by"));
        DocumentSnapshot user = DB.collection("users").document(s).get().getResult();
        assertEquals(14L, (long) user.getLong("user_score"));
        assertEquals(1L, (long) user.getLong("finished_missions"));
        assertEquals(str(R.string.posts_result_saved), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.posts_task_result).performClick();
        TestData.idle();
        androidx.appcompat.app.AlertDialog again = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) again.findViewById(R.id.excellent)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.end_task)).isChecked());
    }
}
