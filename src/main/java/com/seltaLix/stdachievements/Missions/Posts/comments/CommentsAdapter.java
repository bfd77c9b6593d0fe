/*
 * Shows a post's comments in a RecyclerView and lets the current user delete the ones marked
 * deletable. Each row passes its commenter id to the profile picture and username views. It shows
 * an admin label when AdminsList reports the commenter as an admin, along with the comment text
 * and display time. Deleting asks for confirmation and blocks the screen through the
 * LoadingInterface while CommentsPumper.removeComment runs, then drops the row from the list or
 * shows a toast. The list is the adapter's only data, and both add and a successful delete change
 * it and redraw every row.
 */
package com.seltaLix.stdachievements.Missions.Posts.comments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.Admins.AdminsList;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<CommentsDetails>list;
    private AdminsList adminsManager;
    private String postId;
    /**
     * Shows and hides the blocking dialog around a delete request, so it must be set before any
     * delete is confirmed.
     */
    private LoadingDialog.LoadingInterface loadingInterface;

    public CommentsAdapter(Context context, List<CommentsDetails> list, String postId, LoadingDialog.LoadingInterface loadingInterface) {
        this.context = context;
        // A null list becomes an empty one so getItemCount and add still work; otherwise the
        // caller's list object itself is kept, not a copy, so changes made by either side show in
        // the other.
        if(list==null) {
            this.list = new ArrayList<>();
        }else {
            this.list=list;
        }
        this.postId=postId;
        this.loadingInterface=loadingInterface;
        // The admin lookup is fetched once here, so every bind uses the same AdminsList object.
        adminsManager= UserProperties.getInstance().getAdminsManager();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public FireTextview commenterUsername;
        public TextView commentBody,commentDate;
        public FireImage commenterProfilePic;
        public ImageView removeComment;
        public TextView adminViewText;

        public ViewHolder(View view){
            super(view);
            commenterUsername=view.findViewById(R.id.commenterUsername);
            commentBody=view.findViewById(R.id.commentBody);
            adminViewText=view.findViewById(R.id.adminViewText);
            commentDate=view.findViewById(R.id.commentDate);
            commenterProfilePic=view.findViewById(R.id.commenterProfilepic);
            removeComment=view.findViewById(R.id.removeComment);

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        CommentsDetails data=list.get(position);
        viewHolder.commenterProfilePic.setUid(data.getCommenterID());
        viewHolder.commenterUsername.setUid(data.getCommenterID());
        viewHolder.commentBody.setText(data.getCommentBody());
        viewHolder.commentDate.setText(data.getCommentTimeDate());
        // Computed on each bind and captured by the click listener below, so a recycled row acts
        // on the commenter it shows now.
        final boolean isAdmin = adminsManager.isAdmin(data.getCommenterID());
        if(isAdmin==true)
            viewHolder.adminViewText.setVisibility(View.VISIBLE);
        else
            viewHolder.adminViewText.setVisibility(View.GONE);

        // Only non-admin commenters open a timeline, and a click on an admin's name does nothing;
        // the commenter id goes out under the extra key user_id.
        viewHolder.commenterUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isAdmin){
                    Intent i=new Intent(context,UserTimelineActivity.class);
                    i.putExtra("user_id",data.getCommenterID());
                    context.startActivity(i);
                }
            }
        });

        // Deletability is set by CommentsPumper.QueryComments or SetComment; rows without it hide
        // the button so a recycled row does not keep the one shown for an earlier comment.
        if(data.isDeletable()) {
            viewHolder.removeComment.setVisibility(View.VISIBLE);
            viewHolder.removeComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One listener serves both buttons, but only BUTTON_POSITIVE does work, so
                    // Cancel just closes the dialog.
                    DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // The loading dialog is hidden on both the success and the
                                    // error path, so every confirmed delete ends with it closed.
                                    loadingInterface.showLoadingDialog();
                                    CommentsPumper.removeComment(postId, data.getCommentId(), new CommentsPumper.OnCommentDelete() {
                                        @Override
                                        public void onDeleted() {
                                            // Removes the entry at the position this row had when
                                            // it was bound, then redraws every row.
                                            list.remove(position);
                                            notifyDataSetChanged();
                                            loadingInterface.hideLoadingDialog();
                                        }

                                        @Override
                                        public void onError(int code) {
                                            Toast.makeText(context, "حدث خطأ اثناء حذف التعليق", Toast.LENGTH_SHORT).show();
                                            loadingInterface.hideLoadingDialog();
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    };
                    new AlertDialog.Builder(context).setMessage(R.string.remove_comment_msg)
                            .setPositiveButton(R.string.remove, listner)
                            .setNegativeButton(R.string.cancel, listner).show();

                }
            });
        }else{
            viewHolder.removeComment.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends at the end, so a new comment shows last, matching the oldest-first order from
     * QueryComments, and redraws every row.
     */
    public void add(CommentsDetails commentDetails){
        list.add(commentDetails);
        notifyDataSetChanged();
    }

}
