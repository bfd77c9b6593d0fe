/*
 * Lists blocked users in a RecyclerView. Each row gives the user's uid to a picture view and a
 * name view, and has an unblock button. Pressing unblock opens a confirm dialog. On OK it calls
 * BlockedListPumber.unBlockUser with the uid and the group id stored on the user. Success and
 * failure each show their own toast and then call the optional update listener, so the owner can
 * reload the list. The owner replaces the whole list through updateData.
 */
package com.seltaLix.stdachievements.BlockedList;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;

import java.util.List;

public class BlockedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; its size is the item count and updateData swaps it.
     */
    private List<UserDetails> list;
    private Context context;
    /**
     * Optional, and null until setOnUpdateLinster is called; only then does an unblock result
     * reach the owner.
     */
    private UpdateLinster updateLinster;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public FireImage ppic;
        public FireTextview username;
        public ImageButton unblock;
        public View v;

        /**
         * Looks the row's views up once, so rebinding a recycled row does not search the view tree
         * again.
         */
        public MyViewHolder(View v) {
            super(v);
            this.v = v;
            ppic = v.findViewById(R.id.ppic);
            username = v.findViewById(R.id.username);
            unblock = v.findViewById(R.id.unblock);
        }

    }

    public BlockedListAdapter(Context context, List<UserDetails> list) {
        this.context = context;
        this.list = list;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_block, parent, false);
        // Every row uses the same layout and viewType is ignored, which is what lets
        // onBindViewHolder cast any holder to MyViewHolder.
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final UserDetails user = list.get(position);
        MyViewHolder h = (MyViewHolder) holder;
        // Both views receive only the uid; no name or picture is handed over here.
        h.username.setUid(user.getUid());
        h.ppic.setUid(user.getUid());
        // set unblock user click
        h.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.unblock_title)
                        .setMessage(R.string.unblock_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // getGroupID holds the group saved at blocking time (Query fills
                                // it from old_g_id), so the user is sent back to that group.
                                BlockedListPumber.unBlockUser(user.getUid(), user.getGroupID(), new BlockedListPumber.BlockListener() {
                                    @Override
                                    public void onSet() {
                                        Toast.makeText(context, context.getResources().getString(R.string.user_unblocked), Toast.LENGTH_SHORT).show();
                                        // Success and error both notify the owner, so the list is
                                        // reloaded whichever way the update ended.
                                        if (updateLinster != null) {
                                            updateLinster.onUdate();
                                        }
                                    }

                                    @Override
                                    public void onError(int error) {
                                        Toast.makeText(context, context.getResources().getString(R.string.unblock_error), Toast.LENGTH_SHORT).show();
                                        if (updateLinster != null) {
                                            updateLinster.onUdate();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface UpdateLinster {
        public void onUdate();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns
     * notifications off.
     */
    public void setOnUpdateLinster(UpdateLinster linster) {
        this.updateLinster = linster;
    }

    /**
     * Replaces the reference and redraws every row; the caller must not change the old list
     * afterwards expecting rows to follow.
     */
    public void updateData(List<UserDetails> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * Ids equal positions, so a user's id changes whenever rows above it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
