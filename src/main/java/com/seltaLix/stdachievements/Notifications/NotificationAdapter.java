/*
 * Shows notification rows in a RecyclerView and opens the related task's posts when a row is
 * tapped. The adapter renders a list of NotificationDetails that it shares with its caller,
 * showing the sender, the elapsed time and the action text, and it shades unread rows. A tap on an
 * unread row marks it read locally and asks NotificationsPumper to store the flag. Every tap then
 * starts PostsActivity for the notification's task and the current user.
 */
package com.seltaLix.stdachievements.Notifications;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Missions.Posts.PostsActivity;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so add() appends to the caller's own list and the caller sees
     * the change.
     */
    private List<NotificationDetails> list;
    private Context context;

    public NotificationAdapter(Context context, List<NotificationDetails> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so with stable ids enabled row 3 always reports id 3,
        // whatever item it holds.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new NotificationAdapter.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        // Declared final so the click listener below can read this row's item.
        final NotificationDetails data = list.get(position);

        vh.ppic.setUid(data.getFromId());
        vh.from_textview.setUid(data.getFromId());
        vh.timeago_textview.setText(data.getTime());
        vh.action_textview.setText(data.getActionString());
        // Read rows get a white background and unread rows get colorBG.
        if (data.isRead()) {
            vh.body.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            vh.body.setBackgroundColor(context.getResources().getColor(R.color.colorBG));
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!data.isRead()) {

                    // The update's result is ignored; the row is marked read locally at once, so a
                    // rebind or a second tap keeps it read.
                    data.setRead(true);
                    NotificationsPumper.setNotificationRead(data.getId(), new NotificationsPumper.NotificationsListener() {
                        @Override
                        public void onNotificationsLoaded(List<NotificationDetails> list) {

                        }

                        @Override
                        public void onNotificationUpdated() {

                        }

                        @Override
                        public void onNotificationDeleted() {

                        }

                        @Override
                        public void onError(int errorCode) {

                        }
                    });

                }
                // Runs for read and unread rows alike, so the row shows as read right after the
                // tap without waiting for a rebind.
                vh.body.setBackgroundColor(context.getResources().getColor(R.color.white));
                Intent postsintent = new Intent(context, PostsActivity.class);
                // PostsActivity gets the notification's task and the signed-in user's uid, not the
                // sender's uid.
                postsintent.putExtra("task_id", data.getTask());
                postsintent.putExtra("user_id", UserProperties.getInstance().getUserDetails().getUid());
                // NEW_TASK is needed to start an activity from a non-Activity context, such as the
                // application context that NotificationsActivity hands in.
                postsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(postsintent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to the shared list and redraws every row, since only a full change notification is
     * sent.
     */
    public void add(NotificationDetails data) {
        list.add(data);
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's views once at creation, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public FireImage ppic;

        public FireTextview from_textview;
        public TextView timeago_textview;
        public TextView action_textview;
        public LinearLayout body;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ppic = (FireImage) itemView.findViewById(R.id.ppic);
            from_textview = (FireTextview) itemView.findViewById(R.id.from_textview);
            action_textview = (TextView) itemView.findViewById(R.id.action_textview);
            timeago_textview = (TextView) itemView.findViewById(R.id.timeago_textview);
            body = (LinearLayout) itemView.findViewById(R.id.body);
        }
    }
}
