/*
 * Binds each post in a caller-supplied list into a RecyclerView row, and from each row starts
 * background loads and writes through PostsPumper, CommentsPumper and FilesPumper. The constructor
 * takes the hosting Context, which must also implement the loading-dialog and posts-activity
 * interfaces, and reads the signed-in user's details once from UserProperties. onBindViewHolder
 * fills the text, passes the review block to puplateReview, wires the author, review, comment and
 * delete controls, then queries comments and attachments; their callbacks write back into the same
 * ViewsHolder. Review saves and post deletes update the shared PostsDetails objects and the
 * caller's list, then redraw.
 */
package com.seltaLix.stdachievements.Missions.Posts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesAdapter;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesDetails;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesPumper;
import com.seltaLix.stdachievements.Missions.Posts.comments.CommentsAdapter;
import com.seltaLix.stdachievements.Missions.Posts.comments.CommentsDetails;
import com.seltaLix.stdachievements.Missions.Posts.comments.CommentsPumper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list reference it is given rather than a copy, so removals after a delete are seen by
 * the caller too.
 */
public class PostsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list; a successful delete removes an entry from it by index.
     */
    private List<PostsDetails> postsList;
    private Context context;
    /**
     * Same object as context, cast in the constructor; asked to refresh its UI after a post is
     * removed.
     */
    private PostsActivityInterface activityInterface;
    /**
     * Same object as context; shows and hides the blocking dialog around a delete, and is passed
     * to every CommentsAdapter built here.
     */
    private LoadingDialog.LoadingInterface loadingInterface;
    /**
     * Snapshot of the signed-in user's details taken at construction; its isAdmin result decides
     * who gets the review edit form and who can save a review.
     */
    private UserDetails myDetailes;
    /**
     * Owner of the posts; used as the account key for comment, review and file calls, and written
     * into each bound post's postedBy.
     */
    private String userID;
    /**
     * Selects the review display: only the value "G" shows the row of three review images.
     */
    private String author_account_type;

    /**
     * author_account_type may be null, in which case the signed-in user's own account type is
     * used. The two casts throw ClassCastException unless context implements both
     * LoadingDialog.LoadingInterface and PostsActivityInterface.
     */
    public PostsListAdapter(Context context, List<PostsDetails> postsList, String userID,String author_account_type) {
        this.postsList = postsList;
        this.context = context;
        this.userID = userID;
        loadingInterface = (LoadingDialog.LoadingInterface) context;
        activityInterface = (PostsActivityInterface) context;
        myDetailes = UserProperties.getInstance().getUserDetails();
        if (author_account_type==null){
            this.author_account_type = myDetailes.getAccountType();//get the account type
        }else {

            this.author_account_type = author_account_type;//get the account type
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself when it lays it out.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_item_template, parent, false);

        return new ViewsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates ViewsHolder and a single
        // view type is used.
        final ViewsHolder viewHolder = (ViewsHolder) holder;

        // position is final and captured by the delete callback below, so that callback removes
        // the index the row had when it was bound.
        final PostsDetails post = postsList.get(position);

        viewHolder.postDate.setText(post.getPostDate());
        viewHolder.postBody.setText(post.getPostBody());

        puplateReview(viewHolder,post.getReview());

        // One listener is shared by the picture and the name. It reads post.getPostedBy() when
        // clicked, not when bound, so it passes whatever postedBy holds then, which after the
        // assignment further down is userID.
        View.OnClickListener openTimelineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, UserTimelineActivity.class);
                intent.putExtra("user_id", post.getPostedBy());
                PostsListAdapter.this.context.startActivity(intent);
            }
        };

        // The Fire views receive the poster id here, before the postedBy field is overwritten
        // further down in this method.
        viewHolder.authorPic.setUid(post.getPostedBy());
        viewHolder.authorName.setUid(post.getPostedBy());

        viewHolder.authorPic.setOnClickListener(openTimelineListener);
        viewHolder.authorName.setOnClickListener(openTimelineListener);

        // Only admins switch to the edit form; for others the long press does nothing. Returning
        // false leaves the event unconsumed.
        viewHolder.viewReviewLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(myDetailes.isAdmin()){
                    viewHolder.editReviewLayout.setVisibility(View.VISIBLE);
                    viewHolder.viewReviewLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        viewHolder.saveReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the checked button to a mark: review1 gives 1, review2 gives 2, review3
                // gives 3. With nothing checked the group returns -1, no case matches, the mark
                // stays 0 and nothing is saved.
                int checkedRadioButton = viewHolder.reviewRadioGroup.getCheckedRadioButtonId();
                int reviewMark = 0;

                switch (checkedRadioButton){

                    case R.id.review1 : reviewMark = 1; break;

                    case R.id.review2 : reviewMark = 2; break;

                    case R.id.review3 : reviewMark = 3; break;
                }



                if (reviewMark != 0){

                    final PostsDetails.ReviewDetails details = new PostsDetails.ReviewDetails();

                    // The reviewer is taken from the Firebase user currently signed in, while the
                    // admin check below uses the myDetailes snapshot.
                    details.setReviewBy(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    details.setReviewMark(reviewMark);
                    details.setReviewNotes(viewHolder.reviewNotesEditBox.getText().toString());

                    // The radio group and notes box are locked while the write is in flight, and
                    // both callbacks below unlock them; the save button itself stays enabled.
                    viewHolder.reviewRadioGroup.setEnabled(false);
                    viewHolder.reviewNotesEditBox.setEnabled(false);
                    if(myDetailes.isAdmin()) {
                        PostsPumper.SetReview(userID, post.getPostId(), details, new PostsPumper.ReviewListener() {
                            @Override
                            public void onReviewSet(PostsDetails.ReviewDetails review) {
                                // Stores the saved review on the shared PostsDetails so a later
                                // rebind of this row shows it, then redraws the review block from
                                // the returned value.
                                post.setReview(review);
                                puplateReview(viewHolder,review);
                                viewHolder.reviewRadioGroup.setEnabled(true);
                                viewHolder.reviewNotesEditBox.setEnabled(true);
                            }

                            @Override
                            public void onError(int errorCode) {
                                Toast.makeText(context, R.string.review_error, Toast.LENGTH_SHORT).show();
                                viewHolder.reviewRadioGroup.setEnabled(true);
                                viewHolder.reviewNotesEditBox.setEnabled(true);
                            }
                        });
                    }
                }


            }
        });

        // A fresh empty CommentsAdapter is set on every bind so a recycled row does not keep
        // showing the previous post's comments while the query runs.
        viewHolder.commentsListview.setLayoutManager(new LinearLayoutManager(context));
        CommentsAdapter adapter = new CommentsAdapter(context,new ArrayList<CommentsDetails>(),post.getPostId(),loadingInterface);
        viewHolder.commentsListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // One listener serves both the initial QueryComments and every SetComment from this row;
        // its callbacks write into this holder.
        final CommentsPumper.CommentsListeners commentsListener = new CommentsPumper.CommentsListeners() {
            @Override
            public void onCommentsLoaded(List<CommentsDetails> comments) {

                // An empty result keeps the empty adapter set during binding; a non-empty one is
                // stored on the post and replaces the adapter.
                if (comments.size() > 0){

                    post.setComments(comments);

                    CommentsAdapter adapter = new CommentsAdapter(context,comments,post.getPostId(), loadingInterface);
                    viewHolder.commentsListview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCommentAdded(CommentsDetails newComment) {

                viewHolder.saveCommenBtn.setEnabled(true);
                viewHolder.commentsEditBox.setEnabled(true);
                viewHolder.commentsEditBox.setText("");
                // Appends to whatever adapter the list holds at that moment, either the empty one
                // from binding or the one built from loaded comments.
                CommentsAdapter adapter = (CommentsAdapter) viewHolder.commentsListview.getAdapter();
                adapter.add(newComment);
            }

            @Override
            public void onError(int errorCode) {

                // A failed send re-enables input but keeps the typed text so it can be sent again;
                // only a success clears the box.
                viewHolder.saveCommenBtn.setEnabled(true);
                viewHolder.commentsEditBox.setEnabled(true);
                Toast.makeText(context, R.string.comment_error, Toast.LENGTH_SHORT).show();
            }
        };

        CommentsPumper.QueryComments(userID,post.getPostId(),commentsListener);

        // Overwrites the poster id on the shared PostsDetails with userID; openTimelineListener
        // reads it at click time, and a later rebind sets the author views from this value.
        post.setPostedBy(userID);
        viewHolder.saveCommenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact empty string is refused; text made of spaces is sent as is.
                if (!viewHolder.commentsEditBox.getText().toString().equals("")){

                    // Button and box stay disabled until onCommentAdded or onError runs, which
                    // stops a second send of the same text.
                    viewHolder.saveCommenBtn.setEnabled(false);
                    viewHolder.commentsEditBox.setEnabled(false);

                    final CommentsDetails comment = new CommentsDetails();
                    comment.setCommenterID(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    comment.setCommentBody(viewHolder.commentsEditBox.getText().toString());
                    // Every comment created from this row is marked deletable.
                    comment.setDeletable(true);

                    CommentsPumper.SetComment(comment,userID,post.getPostId(),commentsListener);
                }else {

                    Toast.makeText(context, R.string.comment_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each bind starts in the loading state, since a recycled row may still show the previous
        // post's files or empty label.
        viewHolder.filesProgressLoading.setVisibility(View.VISIBLE);
        viewHolder.emptyFilesList.setVisibility(View.GONE);
        viewHolder.filesListview.setVisibility(View.GONE);

        // With no attachment folder, no query is made and the empty label shows at once.
        if (post.getPostAttachFolder() != null){
            
            FilesPumper.QueryFiles(userID, post.getPostAttachFolder(), new FilesPumper.FileLoadedListener() {
                @Override
                public void onFileLoaded(List<FilesDetails> filesList) {

                    // A non-empty result gets a view-mode FilesAdapter and a layout manager, then
                    // only the list shows. An empty result and onError both end on the empty
                    // label.
                    if (filesList.size() > 0){

                        FilesAdapter filesAdapter = new FilesAdapter(context,filesList,FilesAdapter.MODE_VIEW);
                        viewHolder.filesListview.setAdapter(filesAdapter);
                        viewHolder.filesListview.setLayoutManager(new LinearLayoutManager(context));
                        filesAdapter.notifyDataSetChanged();

                        viewHolder.emptyFilesList.setVisibility(View.GONE);
                        viewHolder.filesProgressLoading.setVisibility(View.GONE);
                        viewHolder.filesListview.setVisibility(View.VISIBLE);
                    }else {

                        viewHolder.emptyFilesList.setVisibility(View.VISIBLE);
                        viewHolder.filesProgressLoading.setVisibility(View.GONE);
                        viewHolder.filesListview.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int errorCode) {

                    viewHolder.emptyFilesList.setVisibility(View.VISIBLE);
                    viewHolder.filesProgressLoading.setVisibility(View.GONE);
                    viewHolder.filesListview.setVisibility(View.GONE);
                }
            });
        }else {

            viewHolder.emptyFilesList.setVisibility(View.VISIBLE);
            viewHolder.filesProgressLoading.setVisibility(View.GONE);
            viewHolder.filesListview.setVisibility(View.GONE);
        }

        // The delete icon shows only for deletable posts; the else branch hides it again because a
        // recycled row may have shown it.
        if (post.isDeletable()){

            viewHolder.removePost.setVisibility(View.VISIBLE);

            viewHolder.removePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The same listener is used for both dialog buttons; only BUTTON_POSITIVE
                    // acts, so Cancel just dismisses.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == DialogInterface.BUTTON_POSITIVE){

                                // The loading dialog stays up until removePost reports back, and
                                // is hidden on both the success and the error path.
                                PostsListAdapter.this.loadingInterface.showLoadingDialog();
                                PostsPumper.removePost(post, new PostsPumper.OnPostDelete() {
                                    @Override
                                    public void onPostDeleted() {

                                        // Removes by the position captured at bind time, then
                                        // redraws every row with notifyDataSetChanged and asks the
                                        // activity to refresh.
                                        PostsListAdapter.this.postsList.remove(position);
                                        PostsListAdapter.this.notifyDataSetChanged();
                                        PostsListAdapter.this.loadingInterface.hideLoadingDialog();

                                        activityInterface.updateUi();
                                    }

                                    @Override
                                    public void onError(int errorCode) {

                                        PostsListAdapter.this.loadingInterface.hideLoadingDialog();
                                        Toast.makeText(context, "حدث خطأ اثناء حذف المشاركة!",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };

                    new AlertDialog.Builder(context).setMessage(R.string.remove_post_msg)
                            .setPositiveButton(R.string.remove, listener)
                            .setNegativeButton(R.string.cancel, listener).show();
                }
            });
        }else {

            viewHolder.removePost.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses among three states. With no review, admins get a blank edit form and others see the
     * not-reviewed banner. With a review, only the read-only view shows, and the edit form is
     * pre-filled with its mark and notes so an admin's long press starts from the saved values.
     */
    private void puplateReview(ViewsHolder viewHolder,PostsDetails.ReviewDetails reviewDetails){
        if (reviewDetails == null){//المقال لم يتم تقييمه

            if(myDetailes.isAdmin()) {
                viewHolder.editReviewLayout.setVisibility(View.VISIBLE);
                viewHolder.viewReviewLayout.setVisibility(View.GONE);
                viewHolder.notReviewed.setVisibility(View.GONE);
                // A recycled holder may hold another post's review in the form.
                viewHolder.reviewRadioGroup.clearCheck();
                viewHolder.reviewNotesEditBox.setText("");
            }else {
                viewHolder.editReviewLayout.setVisibility(View.GONE);
                viewHolder.viewReviewLayout.setVisibility(View.GONE);
                viewHolder.notReviewed.setVisibility(View.VISIBLE);
            }
        }else {// تم تقييم المقال

            viewHolder.notReviewed.setVisibility(View.GONE);
            viewHolder.editReviewLayout.setVisibility(View.GONE);
            viewHolder.viewReviewLayout.setVisibility(View.VISIBLE);
            // Only account type "G" shows the image row; for any other type the images are left as
            // they are.
            if (author_account_type.equals("G")) viewHolder.smilesView.setVisibility(View.VISIBLE);
            else viewHolder.smilesView.setVisibility(View.GONE);

            // Mark 1, 2 or 3 sets the label and checks the matching radio button. For "G" accounts
            // the image matching the mark gets its e_ resource and the other two their d_
            // resource: mark 1 gives rejected the e_ image, 2 gives it to good, 3 to excellent.
            // Any other mark shows the unknown label, clears the check and sets all three to d_.
            switch (reviewDetails.getReviewMark()){
                case 1 :
                    viewHolder.reviewMarkView.setText(R.string.review_1);
                    viewHolder.reviewRadioGroup.check(R.id.review1);
                    if(author_account_type.equals("G")){
                        viewHolder.reviwe_imge_excellent.setImageResource(R.mipmap.d_excellent);
                        viewHolder.reviwe_imge_good.setImageResource(R.mipmap.d_good);
                        viewHolder.reviwe_imge_rejected.setImageResource(R.mipmap.e_rejected);
                    }
                    break;
                case 2 :
                    viewHolder.reviewMarkView.setText(R.string.review_2);
                    viewHolder.reviewRadioGroup.check(R.id.review2);
                    if(author_account_type.equals("G")){
                        viewHolder.reviwe_imge_excellent.setImageResource(R.mipmap.d_excellent);
                        viewHolder.reviwe_imge_good.setImageResource(R.mipmap.e_good);
                        viewHolder.reviwe_imge_rejected.setImageResource(R.mipmap.d_rejected);
                    }
                    break;
                case 3 :
                    viewHolder.reviewMarkView.setText(R.string.review_3);
                    viewHolder.reviewRadioGroup.check(R.id.review3);
                    if(author_account_type.equals("G")){
                        viewHolder.reviwe_imge_excellent.setImageResource(R.mipmap.e_excellent);
                        viewHolder.reviwe_imge_good.setImageResource(R.mipmap.d_good);
                        viewHolder.reviwe_imge_rejected.setImageResource(R.mipmap.d_rejected);
                    }
                    break;

                default:
                    viewHolder.reviewMarkView.setText(R.string.unkown);
                    viewHolder.reviewRadioGroup.clearCheck();
                    if(author_account_type.equals("G")){
                        viewHolder.reviwe_imge_excellent.setImageResource(R.mipmap.d_excellent);
                        viewHolder.reviwe_imge_good.setImageResource(R.mipmap.d_good);
                        viewHolder.reviwe_imge_rejected.setImageResource(R.mipmap.d_rejected);
                    }
            }

            // Notes go into both the read-only view and the edit box, and both reviewer views load
            // by the reviewer's uid.
            viewHolder.reviewDate.setText(reviewDetails.getReviewDate());
            viewHolder.reviewNotesView.setText(reviewDetails.getReviewNotes());
            viewHolder.reviewNotesEditBox.setText(reviewDetails.getReviewNotes());
            viewHolder.reviewerUsername.setUid(reviewDetails.getReviewBy());
            viewHolder.reviewrProfilepic.setUid(reviewDetails.getReviewBy());
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared list; after a delete it has already dropped by one when
        // notifyDataSetChanged runs.
        return postsList.size();
    }

    /**
     * Holds view lookups done once per inflated row; onBindViewHolder reuses them for every post
     * bound into that row. Each cast must match the element type in post_item_template, or
     * construction throws ClassCastException.
     */
    public class ViewsHolder extends RecyclerView.ViewHolder{

        FireImage authorPic;
        FireTextview authorName;

        ImageView removePost;

        /**
         * After puplateReview runs, exactly one of editReviewLayout, viewReviewLayout and
         * notReviewed is visible.
         */
        LinearLayout editReviewLayout, viewReviewLayout;
        FrameLayout notReviewed;
        FireImage reviewrProfilepic;
        FireTextview reviewerUsername;
        TextView reviewDate, reviewMarkView, reviewNotesView,postDate,postBody;
        RecyclerView filesListview;
        TextView emptyFilesList;
        ProgressBar filesProgressLoading;


        LinearLayout smilesView;
        /**
         * Shown only inside smilesView for "G" accounts, and set from the review mark.
         */
        ImageView reviwe_imge_excellent, reviwe_imge_good, reviwe_imge_rejected;

        /**
         * Edit form: admins pick a mark here and save it with saveReviewBtn.
         */
        RadioGroup reviewRadioGroup;
        EditText reviewNotesEditBox;
        Button saveReviewBtn;

        RecyclerView commentsListview;
        EditText commentsEditBox;
        Button saveCommenBtn;

        public ViewsHolder(@NonNull View itemView) {
            super(itemView);

            authorPic = (FireImage) itemView.findViewById(R.id.authorPic);
            authorName = (FireTextview) itemView.findViewById(R.id.authorName);
            removePost = (ImageView) itemView.findViewById(R.id.removePost);

            editReviewLayout = (LinearLayout) itemView.findViewById(R.id.editReviewLayout);
            viewReviewLayout = (LinearLayout) itemView.findViewById(R.id.viewReviewLayout);

            reviewrProfilepic = (FireImage) itemView.findViewById(R.id.reviewrProfilepic);
            reviewerUsername = (FireTextview) itemView.findViewById(R.id.reviewerUsername);
            reviewDate = (TextView) itemView.findViewById(R.id.reviewDate);
            reviewMarkView = (TextView) itemView.findViewById(R.id.reviewMarkView);
            reviewNotesView = (TextView) itemView.findViewById(R.id.reviewNotesView);

            postDate = (TextView) itemView.findViewById(R.id.postDate);
            // The post body view has the id body, unlike most ids, which match their field names.
            postBody = (TextView) itemView.findViewById(R.id.body);

            filesListview = (RecyclerView) itemView.findViewById(R.id.files_listview);
            emptyFilesList = (TextView) itemView.findViewById(R.id.emptyFilesList);

            reviewRadioGroup = (RadioGroup) itemView.findViewById(R.id.reviewRadioGroup);
            reviewNotesEditBox = (EditText) itemView.findViewById(R.id.review_notes_EditText);
            saveReviewBtn = (Button) itemView.findViewById(R.id.saveReview);

            commentsListview = (RecyclerView) itemView.findViewById(R.id.commenstListView);
            commentsEditBox = (EditText) itemView.findViewById(R.id.commentsBox);
            saveCommenBtn = (Button) itemView.findViewById(R.id.saveComment);

            filesProgressLoading = (ProgressBar) itemView.findViewById(R.id.progressBar);

            // These later lookups rely on the generic return type of findViewById, so no cast is
            // written.
            notReviewed=itemView.findViewById(R.id.not_reviewd);

            // Images for post review
            smilesView = itemView.findViewById(R.id.g_review_layout);
            reviwe_imge_excellent = itemView.findViewById(R.id.reviwe_imge_excellent);
            reviwe_imge_good = itemView.findViewById(R.id.reviwe_imge_good);
            reviwe_imge_rejected = itemView.findViewById(R.id.reviwe_imge_rejected);

        }
    }
}
