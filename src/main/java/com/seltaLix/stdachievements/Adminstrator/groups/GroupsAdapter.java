/*
 * Feeds a RecyclerView with group rows showing each group's name and description. A tap opens
 * GroupActivity for that group, and a long press opens GroupEditor_Dialog in edit mode, handing it
 * the GroupDataInterface given through setGroupDataInterface so the editor's results reach the
 * same listener. updateData swaps in a new list and redraws every row.
 */
package com.seltaLix.stdachievements.Adminstrator.groups;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Group.GroupActivity;
import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.R;

import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so a new
     * list should come in through updateData.
     */
    private List<GroupDetails>list;
    private Context context;

    private GroupDataInterface groupDataInterface;

    public GroupsAdapter(Context context, List<GroupDetails> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_group, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupDetails group =list.get(position);

        MyViewHolder myHolder=(MyViewHolder)holder;

        myHolder.groupName.setText(group.getgName());
        myHolder.groupDesc.setText(group.getgDesc());

            // Listeners are reattached on every bind so a recycled row acts on the group it now
            // shows rather than the one it held before.
            myHolder.v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // GroupEditor_Dialog casts this context to Activity, so the adapter has to be
                    // built with an Activity.
                    GroupEditor_Dialog dialog=new GroupEditor_Dialog(context);
                    dialog.setGroupDataInterface(groupDataInterface);
                    dialog.createDialog(false,group).show();
                    return true;
                }
            });

        myHolder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The group's id travels under the extra key "g_name"; FLAG_ACTIVITY_NEW_TASK
                    // lets the start succeed even when the context is not an Activity.
                    Intent intent=new Intent(context, GroupActivity.class);
                    intent.putExtra("g_name",group.getgId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setGroupDataInterface(GroupDataInterface groupDataInterface) {
        this.groupDataInterface = groupDataInterface;
    }

    public void updateData(List<GroupDetails> list){
        this.list=list;
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's two text views once, so binding only has to set their text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        View v;

        TextView groupName;
        TextView groupDesc;
        public MyViewHolder(View v) {
            super(v);

            this.v=v;
            groupName=(TextView)v.findViewById(R.id.listTitle);
            groupDesc=(TextView)v.findViewById(R.id.g_desc);

        }
    }

    public interface OnGroupEditeListener {
        void onEdited();
    }
}
