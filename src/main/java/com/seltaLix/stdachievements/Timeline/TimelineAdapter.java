/*
 * RecyclerView adapter that draws a user's timeline. Position 0 is a profile header for the shown
 * user, and every later position is a card for one mission from the list. Which header and card
 * layouts are inflated depends on whether the shown user's account type is "G". The list must hold
 * a placeholder at index 0, because getItemViewType sends position 0 to the header and
 * getItemCount counts that entry. Each card's expanded state lives on its MissionsDetails object,
 * so it survives view recycling.
 */
package com.seltaLix.stdachievements.Timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.GroupActivity;
import com.seltaLix.stdachievements.Messages.MessangerHelper;
import com.seltaLix.stdachievements.Missions.MissionsDetails;
import com.seltaLix.stdachievements.Missions.Tasks.TasksListAdapter;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.MListView;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Missions in display order. Index 0 is the header placeholder and is never bound as a
     * mission.
     */
    private List<MissionsDetails> mDataset;
    /**
     * The user whose timeline is shown; it supplies the header contents and picks the layouts and
     * task adapters.
     */
    private UserDetails mUser;
    /**
     * The signed-in user, read once at construction, used to tell whether the shown profile is
     * one's own.
     */
    private UserDetails myUserDetails;
    /**
     * Activity used to build the picture dialog and to start the group, dialer and messenger
     * screens.
     */
    private Activity context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView missionName;
        public TextView missionDesc;
        public ProgressBar missionProgress;
        public LinearLayout missionCard;
        public FrameLayout tasksWrapper;
        public MListView tasksList;
        public ImageView expandButton;
        public TextView missionState;


        public MyViewHolder(View v) {
            super(v);
            missionName = (TextView)v.findViewById(R.id.missionName);
            missionDesc = (TextView)v.findViewById(R.id.missionDesc);
            missionProgress = (ProgressBar) v.findViewById(R.id.pb);
            missionCard = (LinearLayout) v.findViewById(R.id.missionCard) ;
            tasksWrapper = (FrameLayout) v.findViewById(R.id.tasksWrapper);
            tasksList = (MListView) v.findViewById(R.id.tasksList);
            expandButton = (ImageView) v.findViewById(R.id.ExpandButton);
            missionState = (TextView) v.findViewById(R.id.missionٍState2);


        }
    }

    /**
     * Holds the header's views: identity and group text, picture, score, badge, the footer
     * container, and the call, message and group buttons.
     */
    public static class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView p_name;
        public TextView p_gLvl;
        public TextView p_gType;
        public TextView p_gName;
        public TextView score_view;
        FireImage ppicView;
        public ImageButton send_msg ;
        public ImageButton make_call ;
        public ImageButton open_group ;
        public ImageView badge;
        public ViewGroup footer;




        public MyViewHolderHeader(View h) {
            super(h);
            p_name = (TextView)h.findViewById(R.id.p_name);
            p_gLvl = (TextView)h.findViewById(R.id.p_gLvl);
            p_gType = (TextView)h.findViewById(R.id.p_gType);
            p_gName =(TextView)h.findViewById(R.id.p_gName);
            ppicView = (FireImage)h.findViewById(R.id.ppicView);
            send_msg = (ImageButton) h.findViewById(R.id.send_msg);
            make_call = (ImageButton) h.findViewById(R.id.make_call);
            score_view = (TextView) h.findViewById(R.id.score_view);
            open_group = (ImageButton) h.findViewById(R.id.open_group);
            badge = (ImageView) h.findViewById(R.id.badge);
            footer = (ViewGroup) h.findViewById(R.id.footer);
                 }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public TimelineAdapter(Activity context , List<MissionsDetails> myDataset,UserDetails user) {

        // Keeps the caller's list itself, so expand flags set on its missions are shared with the
        // caller.
        mDataset = myDataset;
        mUser = user;
        myUserDetails = UserProperties.getInstance().getUserDetails();
        this.context = context;


    }





    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int ViewType) {
        // create a new view
        if (ViewType == 0){
            // View type 0 is the header: account type "G" inflates g_file_header, and any other
            // type inflates e_file_header.
            View v =  mUser.getAccountType().equals("G")?LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.g_file_header, parent, false):LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.e_file_header, parent, false);

            return new MyViewHolderHeader(v);
        }
        // Mission cards use the same "G" versus other split to choose their layout.
        View v =  mUser.getAccountType().equals("G")?LayoutInflater.from(parent.getContext())
                .inflate(R.layout.g_cardview_task, parent, false):LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e_cardview_task, parent, false);
        return new MyViewHolder(v);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        int ViewType = viewHolder.getItemViewType();
        if (ViewType == 0){
            final MyViewHolderHeader holder = (MyViewHolderHeader) viewHolder;

            holder.p_name.setText(mUser.getName());
            holder.p_gType.setText(mUser.getAccountTypeString());

            // getGroupDetails() must be non-null here, as it is for a user produced by
            // DataPumper.QueryUserTimeLineData.
            holder.p_gName.setText(mUser.getGroupDetails().getgName());
            holder.p_gLvl.setText(mUser.getLevelString());
            holder.badge.setImageResource(mUser.getBadgeIcon());
            holder.ppicView.setUid(mUser.getUid());

            holder.ppicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // show the profile picture full screen in a dialog
                    final Dialog dialog = new Dialog(TimelineAdapter.this.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // A new FireImage, given the same uid as the header picture, fills the whole
                    // dialog window.
                    FireImage imageView = new FireImage(context);
                    imageView.setUid(mUser.getUid());
                    dialog.addContentView(imageView, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    dialog.show();

                }
            });

            // The score object's own getScore() gives the value shown, followed by the localized
            // points word, for example "120 " plus that string.
            holder.score_view.setText(mUser.getScore().getScore() + " " + context.getResources().getString(R.string.point));
            // Viewing one's own profile hides the footer and disables calling and messaging. The
            // else branch restores all three, because a reused header may last have been bound for
            // one's own profile.
            if (myUserDetails.getUid().equals(mUser.getUid())){
                holder.footer.setVisibility(View.GONE);
                holder.make_call.setEnabled(false);
                holder.send_msg.setEnabled(false);

            }
            else {
                holder.footer.setVisibility(View.VISIBLE);
                holder.make_call.setEnabled(true);
                holder.send_msg.setEnabled(true);
            }

            holder.open_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group id travels under the extra key "g_name". Each intent started from
                    // this adapter sets FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(context, GroupActivity.class);
                    intent.putExtra("g_name", mUser.getGroupID());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });


            holder.make_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call itself.
                    final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mUser.getPhone()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                }
            });

            holder.send_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The messenger opens for the shown user's uid, and only while send_msg is
                    // enabled, that is, for someone else's profile.
                    MessangerHelper.openMessenger(context, mUser.getUid());
                }
            });

        }else if (ViewType == 1){

            final MyViewHolder holder = (MyViewHolder) viewHolder;

            // The position indexes mDataset directly; the placeholder at index 0 is what lines
            // mission i up with row i.
            final MissionsDetails missionsDetails = mDataset.get(position);

            holder.missionName.setText(missionsDetails.getMissionName());
            holder.missionDesc.setText(missionsDetails.getMissionDesc());
            int progress = missionsDetails.getMissionProgress(), max = missionsDetails.getMissionProgressMax();

            // Non-G accounts get a text status, while "G" accounts fill the progress bar instead.
            if (!mUser.getAccountType().equals("G")){

                // Progress 0 picks the first label even when max is also 0. For example, 3 of 3
                // picks the second label and 1 of 3 the third.
                if (progress == 0){

                    holder.missionState.setText("الحالة (لم تبدأ بعد)");
                }else if(progress == max ){

                    holder.missionState.setText("الحالة (مكتملة)");

                }else{

                    holder.missionState.setText("الحالة (غير مكتملة)");

                }
            }else{

                holder.missionProgress.setMax(max);
                holder.missionProgress.setProgress(progress);

            }


            // A task list adapter is built on every bind, given the account type and this
            // mission's tasks, so a reused card never keeps another mission's tasks.
            TasksListAdapter adapter = new TasksListAdapter(context, mUser.getAccountType(),missionsDetails.getMissionTasks());
            holder.tasksList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // A reused holder may show another mission's state, so the card follows this one's.
            holder.expandButton.setImageResource(missionsDetails.isExpandded() ? R.drawable.expandless : R.drawable.expandmore);
            holder.tasksWrapper.setVisibility(missionsDetails.isExpandded() ? View.VISIBLE : View.GONE);
            // Toggles the mission's flag together with the card's views, so the next bind redraws
            // the same state.
            holder.missionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!missionsDetails.isExpandded()){

                        holder.expandButton.setImageResource(R.drawable.expandless);
                        holder.tasksWrapper.setVisibility(View.VISIBLE);
                        missionsDetails.setExpandded(true);
                        // Expanding rebuilds the task adapter. A mission with no task list still
                        // opens the wrapper but hides the list inside it.
                        if (missionsDetails.getMissionTasks()!=null){
                            TasksListAdapter adapter = new TasksListAdapter(TimelineAdapter.this.context, mUser.getAccountType(),missionsDetails.getMissionTasks());
                            holder.tasksList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            holder.tasksList.setVisibility(View.VISIBLE);
                        }else{
                            holder.tasksList.setVisibility(View.GONE);
                        }


                    }else{
                             holder.expandButton.setImageResource(R.drawable.expandmore);
                            holder.tasksWrapper.setVisibility(View.GONE);
                            // This is the same object as missionsDetails while the list is
                            // unchanged, since position is fixed when the card is bound.
                            mDataset.get(position).setExpandded(false);


                    }
                }
            });

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count is the list size with the placeholder included: the placeholder plus 4
        // missions gives 5 rows, the header and 4 cards.
        return mDataset.size()  ;
    }

    @Override
    public int getItemViewType(int position) {

        // position 0 is the profile header, the rest are mission cards
        return position == 0 ? 0 : 1;
    }


}
