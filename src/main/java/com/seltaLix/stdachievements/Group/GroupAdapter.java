/*
 * Binds a list of group members into rows for two screens: MODE_ACTIVITY, used by GroupActivity,
 * and MODE_SLIDE. The row layout and score text depend on the group type passed through
 * updateData. Type "G" shows points and a badge, and every other type shows a finished-missions
 * count. Tapping another member's row opens a popup with profile, message, call and WhatsApp
 * actions, plus block and move-to-group for admins only. A block, whether it succeeds or fails,
 * and a completed move report back through UpdateLinster so the owner can reload; the signed-in
 * user's row is highlighted and not clickable.
 */
package com.seltaLix.stdachievements.Group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.AccountSettings.AccountHelper;
import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Adminstrator.groups.MoveToGroupDialog;
import com.seltaLix.stdachievements.BlockedList.BlockedListPumber;
import com.seltaLix.stdachievements.Messages.MessangerHelper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MODE_SLIDE = 1;
    public static final int MODE_ACTIVITY = 2;
    /**
     * Signed-in user's id, compared against each row to highlight and disable the user's own row.
     */
    private String uid;
    private Context context;
    private int mode;
    /**
     * Signed-in user's details read in the constructor; the admin flag decides which menu items
     * stay visible.
     */
    private UserDetails myDetails;
    private List<UserDetails> list;
    /**
     * Type of the displayed group; it is "E" until updateData sets it, and it drives the layout,
     * the view type and the score text.
     */
    private String group_account_type = "E";
    private UpdateLinster updateLinster;


    public GroupAdapter(Context context, List<UserDetails> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
        // Requires UserProperties to already hold the user's details, because getUid is called on
        // them immediately.
        myDetails = UserProperties.getInstance().getUserDetails();
        uid = myDetails.getUid();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Activity mode picks one of two layouts by group type, slide mode has one layout whatever
        // the type, and any other mode value yields null.
        if (mode == MODE_ACTIVITY) {
            if (group_account_type.equals("G")) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_group_user_item, parent, false);
                return new MyViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e_list_group_user_item, parent, false);
                return new MyViewHolder(v);
            }

        } else if (mode == MODE_SLIDE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_group_user_item_slide, parent, false);
            return new MyViewHolder(v);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The FireTextview and FireImage get only the member's uid and fill themselves from it.
        final UserDetails user = list.get(position);
        final MyViewHolder pHolder = (MyViewHolder) holder;
        pHolder.username.setUid(user.getUid());
        pHolder.ppic.setUid(user.getUid());
        pHolder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, so the admin check below runs each time the
                // menu opens.
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_view_profile) {
                            // A member without a uid cannot open a timeline, so an error toast is
                            // shown instead.
                            if (user.getUid() != null) {
                                Intent i = new Intent(context, UserTimelineActivity.class);
                                i.putExtra("user_id", user.getUid());
                                context.startActivity(i);
                            } else
                                Toast.makeText(context, "خطأ رقم :6001", Toast.LENGTH_SHORT).show();
                        } else if (item.getItemId() == R.id.menu_messege) {
                            MessangerHelper.openMessenger(context, user.getUid());
                        } else if (item.getItemId() == R.id.menu_call) {
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            Intent i = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + user.getPhone()));
                            context.startActivity(i);
                        } else if (item.getItemId() == R.id.menu_whatsapp) {
                            // The link is the phone number appended to wa.me exactly as stored,
                            // with no formatting applied.
                            String url = "https://wa.me/" + user.getPhone();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        } else if (item.getItemId() == R.id.menu_block) {
                            // Blocking asks for confirmation first and passes the member's uid and
                            // group id to BlockedListPumber. Both outcomes show a toast and ask
                            // the owner to reload.
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.block_title)
                                    .setMessage(R.string.block_msg)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BlockedListPumber.blockUser(user.getUid(), user.getGroupID(), new BlockedListPumber.BlockListener() {
                                                @Override
                                                public void onSet() {
                                                    Toast.makeText(context, context.getResources().getString(R.string.user_blocked), Toast.LENGTH_SHORT).show();
                                                    if (updateLinster != null) updateLinster.onUdate();
                                                }

                                                @Override
                                                public void onError(int errorNum) {
                                                    Toast.makeText(context, context.getResources().getString(R.string.block_error), Toast.LENGTH_SHORT).show();
                                                    if (updateLinster != null) updateLinster.onUdate();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null)
                                    .show();

                        } else if (item.getItemId() == R.id.menu_move_to_group) {
                            // The move dialog reports success through onUpdate, which triggers the
                            // owner's reload; its errors are ignored here.
                            MoveToGroupDialog move = new MoveToGroupDialog(context, user.getUid());
                            move.setOnSetListener(new AccountHelper.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    if (updateLinster != null) updateLinster.onUdate();
                                }

                                @Override
                                public void onError(int errorNum) {

                                }
                            });
                            move.createDialog().show();
                        }
                        // Returning false reports the click as not consumed by this listener.
                        return false;
                    }

                });

                menu.getMenuInflater().inflate(R.menu.admin_profile_context_menu, menu.getMenu());
                // Non-admins do not see the block and move items.
                if (!myDetails.isAdmin()) {
                    menu.getMenu().findItem(R.id.menu_move_to_group).setVisible(false);
                    menu.getMenu().findItem(R.id.menu_block).setVisible(false);
                }
                menu.show();
            }
        });

        if (mode == MODE_ACTIVITY) {
            // The rank number is 1-based: position 0 shows 1, and position 9 shows 10.
            pHolder.index_num.setText((position + 1) + "");
        }
        // This check must come after setOnClickListener, which makes the view clickable again.
        // Both branches reset clickable and background because recycled holders carry the previous
        // row's state. user.getUid must be non-null here.
        if (user.getUid().equals(uid)) {
            //its me
            pHolder.v.setClickable(false);
            pHolder.v.setBackgroundColor(context.getResources().getColor(R.color.colorHighlight));
        } else {
            pHolder.v.setClickable(true);
            pHolder.v.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        if (group_account_type.equals("G")) {
            // Group type "G" shows the raw score with a fixed suffix, plus the member's badge
            // icon.
            pHolder.score.setText(user.getScore().getScore() + " نقطة");
            pHolder.badge.setImageResource(user.getBadgeIcon());

        } else {
            String str = context.getResources().getString(R.string.finished_missions);
            // The finished_missions string carries a {num} placeholder, so for 7 finished missions
            // the text shows 7 in its place. Any exception, such as a member with no score object,
            // falls back to 0.
            try {
                str = str.replace("{num}", user.getScore().getFinishedMissions() + "");
            } catch (Exception e) {
                str = str.replace("{num}", "0");

            }
            pHolder.score.setText(str);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the current list, which updateData can replace; the list must not be null.
        return list.size();
    }

    public void setOnUpdateLinster(UpdateLinster updateLinster) {
        this.updateLinster = updateLinster;
    }

    /**
     * Replaces the list reference and the type together, then rebinds everything. A change of type
     * also changes getItemViewType, so new holders get the matching layout.
     */
    public void updateData(List<UserDetails> users, String group_account_type) {
        this.group_account_type = group_account_type;
        list = users;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so with stable ids on, a row keeps its id only while its position
        // stays the same.
        return position;
    }

    /**
     * One view type per type of group, so holders built from one layout are never rebound after
     * updateData switches to the other.
     */
    @Override
    public int getItemViewType(int position) {
        return group_account_type.equals("G") ? 1 : 0;
    }

    /**
     * Looks up each child view once per holder; a view missing from the inflated layout leaves its
     * field null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public FireImage ppic;
        public FireTextview username;
        public TextView index_num;
        public ImageView badge;
        public TextView score;
        public View v;

        public MyViewHolder(View v) {
            super(v);
            this.v = v;
            ppic = v.findViewById(R.id.ppic);
            badge = v.findViewById(R.id.badge);
            username = v.findViewById(R.id.username);
            score = v.findViewById(R.id.score);
            index_num = v.findViewById(R.id.index_num);

        }
    }

    /**
     * Fired by the adapter after a block attempt, whatever the result, or after a successful move,
     * so the owner can reload.
     */
    public interface UpdateLinster {
        void onUdate();
    }
}
