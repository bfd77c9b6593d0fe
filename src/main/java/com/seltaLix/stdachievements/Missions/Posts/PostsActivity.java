/*
 * Screen for one user's posts on one task. onCreate reads the extras, shows a composer only when
 * the viewer owns the posts and a result button only for admins, then loads the posts through
 * PostsPumper with this activity as the listener. Publishing uploads the composed post through
 * UploadTask and reloads on success. Attached files come from the system picker through
 * onActivityResult into the files adapter. The shared loadingDialog is shown before each load or
 * result fetch and dismissed in every callback that ends it.
 */
package com.seltaLix.stdachievements.Missions.Posts;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.Missions.MissionsList;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesAdapter;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesDetails;
import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Results.ResultDetails;
import com.seltaLix.stdachievements.Results.ResultDialog;
import com.seltaLix.stdachievements.Results.ResultsPumper;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.backend.UserProperties;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's posts for one task. Extras: "task_id", "user_id" (whose posts) and the optional
 * "account_type" of that user. The owner gets a composer; an admin can set the task's result.
 */
public class PostsActivity extends AppCompatActivity implements LoadingDialog.LoadingInterface,
        PostsActivityInterface, PostsPumper.PostsListeners {

    /**
     * Request code matched in onActivityResult to recognise the file picker's reply.
     */
    private static final int PICK_FILES = 301;

    private String taskId, userId, accountType, myUid;
    /**
     * Replaced wholesale by each load; starts empty so updateUi works before the first result.
     */
    private List<PostsDetails> posts = new ArrayList<>();
    /**
     * Files chosen for the next post: passed to the composer's FilesAdapter and cleared once a
     * post is shared.
     */
    private List<FilesDetails> pickedFiles = new ArrayList<>();
    private FilesAdapter filesAdapter;
    private RecyclerView postsList;
    private TextView noPosts;
    private EditText postBody;
    private Button publish;
    private LoadingDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getStringExtra("task_id");
        userId = getIntent().getStringExtra("user_id");
        accountType = getIntent().getStringExtra("account_type");
        // Without both ids there is nothing to query; the return stops onCreate, since finish
        // alone does not.
        if (taskId == null || userId == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_posts);
        // The current user from UserProperties: myUid decides ownership, and the account type
        // decides the admin controls and colours.
        UserDetails me = UserProperties.getInstance().getUserDetails();
        myUid = me.getUid();
        Utilities.coloActivity(this, me.getAccountType());
        loadingDialog = new LoadingDialog(this);

        TasksDetails task = MissionsList.getTaskFromTask(taskId);
        // Falls back to the raw task id when MissionsList does not know the task.
        String taskName = task != null ? task.getTaskName() : taskId;
        setTitle(taskName);
        ((TextView) findViewById(R.id.posts_task_name)).setText(taskName);

        noPosts = findViewById(R.id.posts_empty);
        postsList = findViewById(R.id.posts_list);
        postsList.setLayoutManager(new LinearLayoutManager(this));

        // Only the owner gets a composer, so postBody, publish and filesAdapter stay null for
        // other viewers; they are used only from the composer's handlers.
        if (userId.equals(myUid)) {
            findViewById(R.id.posts_composer).setVisibility(View.VISIBLE);
            postBody = findViewById(R.id.posts_body_box);
            publish = findViewById(R.id.posts_publish);
            RecyclerView picked = findViewById(R.id.posts_picked_files);
            picked.setLayoutManager(new LinearLayoutManager(this));
            filesAdapter = new FilesAdapter(this, pickedFiles, FilesAdapter.MODE_POST);
            picked.setAdapter(filesAdapter);
            findViewById(R.id.posts_attach).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any type is accepted, openable content only, several files at once.
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.posts_attach)), PICK_FILES);
                }
            });
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishPost();
                }
            });
        }

        // Admins can set a result on any user's task, their own included.
        if (UserDetails.ACCOUNT_ADMIN.equals(me.getAccountType())) {
            View resultBtn = findViewById(R.id.posts_task_result);
            resultBtn.setVisibility(View.VISIBLE);
            resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultDialog();
                }
            });
        }

        loadPosts();
    }

    private void loadPosts() {
        // Dismissed in onPostsLoaded or onError.
        showLoadingDialog();
        PostsPumper.QueryPosts(this, userId, taskId);
    }

    @Override
    public void onPostsLoaded(List<PostsDetails> list) {
        posts = list;
        // A fresh adapter per load, since each load delivers the full list.
        postsList.setAdapter(new PostsListAdapter(this, posts, userId, accountType));
        updateUi();
        hideLoadingDialog();
    }

    @Override
    public void onError(int errorCode) {
        hideLoadingDialog();
        // The empty hint follows whatever list was last loaded, since a failed load keeps the
        // previous one.
        updateUi();
        Toast.makeText(this, R.string.posts_load_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateUi() {
        noPosts.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Text or at least one file is needed. The composer is cleared only once the post is shared.
     */
    private void publishPost() {
        // Whitespace-only text counts as no text, so a post of spaces without files is refused.
        String body = postBody.getText().toString().trim();
        if (body.isEmpty() && pickedFiles.isEmpty()) {
            Toast.makeText(this, R.string.posts_empty_post, Toast.LENGTH_SHORT).show();
            return;
        }
        PostsDetails post = new PostsDetails();
        post.setPostBody(body);
        post.setTaskId(taskId);
        post.setPostedBy(myUid);
        // A copy, so clearing pickedFiles after sharing leaves the post's list intact.
        post.setFiles(new ArrayList<>(pickedFiles));

        // Disabled while the upload runs so a second tap cannot publish twice; both outcomes
        // enable it again.
        publish.setEnabled(false);
        new UploadTask(this).upload(post, new PostsPumper.OnPostShared() {
            @Override
            public void onPostShared() {
                publish.setEnabled(true);
                postBody.setText("");
                pickedFiles.clear();
                filesAdapter.notifyDataSetChanged();
                // Reloads so the new post appears.
                loadPosts();
            }

            @Override
            public void onError(int errorCode) {
                // On failure the text and files stay for another try.
                publish.setEnabled(true);
            }

            @Override
            public void onProgress(int progress, int max) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to this picker request is handled; a cancel brings no data.
        if (requestCode != PICK_FILES || resultCode != RESULT_OK || data == null) return;
        ClipData clip = data.getClipData();
        // Several picks arrive as ClipData and a single pick as the data Uri, so both forms are
        // checked.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) addFile(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            addFile(data.getData());
        }
    }

    private void addFile(Uri uri) {
        if (uri == null) return;
        String name = null;
        // The provider's display name is preferred; a failing query is swallowed so the fallbacks
        // below apply.
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException ignored) {
        }
        // Whatever the source, the name is cut after its last '/' below: "docs/report.pdf" becomes
        // "report.pdf", and a name without '/' stays whole because lastIndexOf gives -1.
        if (name == null) name = uri.getLastPathSegment();
        // Last resort, a name made from the current time in milliseconds.
        if (name == null) name = "file" + System.currentTimeMillis();
        // The name becomes one storage path segment, so no '/' may remain in it.
        name = name.substring(name.lastIndexOf('/') + 1);

        FilesDetails file = new FilesDetails();
        file.setFileUri(uri);
        file.setFileName(name);
        // Added through the adapter, which shows it in the composer.
        filesAdapter.add(file);
    }

    /**
     * Opens the result dialog with the stored result, or a new one for this user's task.
     */
    private void openResultDialog() {
        // Dismissed first thing in either result callback.
        showLoadingDialog();
        ResultsPumper.GetTaskResult(userId, taskId, new ResultsPumper.TaskResultListener() {
            @Override
            public void onResults(ResultDetails result) {
                hideLoadingDialog();
                // No stored result yet: a new one is filled with the user, the task and the task's
                // mission.
                if (result == null) {
                    result = new ResultDetails();
                    result.setUserId(userId);
                    result.setTaskId(taskId);
                    result.setMissionId(MissionsList.getMissionIdFromTask(taskId));
                }
                // The reviewer is always the admin opening the dialog, replacing any earlier
                // reviewer.
                result.setReviewedBy(myUid);
                new ResultDialog(PostsActivity.this).createDialog(result, new ResultDialog.ResultDialogInterfcae() {
                    @Override
                    public void saved() {
                        Toast.makeText(PostsActivity.this, R.string.posts_result_saved, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int error) {
                        Toast.makeText(PostsActivity.this, R.string.posts_result_error, Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }

            @Override
            public void onError(int error) {
                hideLoadingDialog();
                Toast.makeText(PostsActivity.this, R.string.posts_result_error, Toast.LENGTH_SHORT).show();
            }

            // The positional variant has no work on this screen.
            @Override
            public void onResults(ResultDetails rd, int position) {
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        // The same instance serves every load, so show and dismiss pair up across calls.
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialog.dismiss();
    }
}
