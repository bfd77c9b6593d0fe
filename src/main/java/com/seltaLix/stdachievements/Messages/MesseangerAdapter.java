/*
 * RecyclerView adapter over a list of MessengerDetails from MessangerDialogsActivity. Each row
 * passes the other user's uid to FireImage and FireTextview, shows the formatted last-update text
 * and marks unread rows. A tap hands the conversation to MessangerHelper.startMessenger with its
 * id.
 */
package com.seltaLix.stdachievements.Messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;

import java.util.List;

/**
 * Lists conversations: the other user's picture and name and how long ago it changed. Unread
 * ones are highlighted and bold. A tap opens the chat.
 */
public class MesseangerAdapter extends RecyclerView.Adapter<MesseangerAdapter.ViewHolder> {
    private Context context;
    private List<MessengerDetails> list;

    public MesseangerAdapter(Context context, List<MessengerDetails> list) {
        this.context = context;
        this.list = list;
        // Stable ids come from getItemId, so RecyclerView tracks rows by conversation rather than
        // by position.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messenger_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        final MessengerDetails details = list.get(position);

        // The picture and name are set by uid, not from values held in the list.
        h.ppic.setUid(details.getOtherUid());
        h.name_textview.setUid(details.getOtherUid());
        h.timeago_textview.setText(details.getLastUpdate());

        // Every bind sets both states, so recycled rows are repainted.
        boolean unread = details.isHasUnRead();
        // isHasUnRead counts only messages from the other user, so a chat whose last message was
        // sent by the signed-in user stays plain.
        h.name_textview.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        h.itemView.setBackgroundColor(context.getResources().getColor(unread ? R.color.colorHighlight : R.color.white));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the known conversation directly, skipping the existence check that
                // openMessenger makes.
                MessangerHelper.startMessenger(context, details.getOtherUid(), details.getId());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Derived from the conversation document id, so a row keeps its id when its position
        // changes.
        return list.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FireImage ppic;
        public FireTextview name_textview;
        public TextView timeago_textview;

        public ViewHolder(View itemView) {
            super(itemView);
            ppic = itemView.findViewById(R.id.ppic);
            name_textview = itemView.findViewById(R.id.name_textview);
            timeago_textview = itemView.findViewById(R.id.timeago_textview);
        }
    }
}
