/*
 * Renders request rows: the sender's uid goes to the picture and name views, and the stored
 * relative time is shown as text. The action line joins the makepost string with the task's name
 * from MissionsList. Unread rows get the colorBG background and read ones white. A tap marks an
 * unread request read in Firestore, whitens the row at once and opens PostsActivity for that task
 * and sender. setList, add and removeItem change the data and then refresh every row.
 */
package com.seltaLix.stdachievements.Adminstrator.Requests;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Missions.MissionsList;
import com.seltaLix.stdachievements.Missions.Posts.PostsActivity;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;

import java.util.List;

public class RequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RequestsDetails> list;


    public RequestsAdapter(Context context, List<RequestsDetails> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<RequestsDetails> list){

            this.list=list;
            notifyDataSetChanged();
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ViewHolder h =(ViewHolder)holder;

            final RequestsDetails request=list.get(position);

            h.ppic.setUid(request.getPostBy());
            h.from_textview.setUid(request.getPostBy());

            h.timeago_textview.setText(request.getTime());

        String action= context.getResources().getString(R.string.makepost);

        // Plain concatenation with no separator added, so any spacing has to be in the makepost
        // string itself.
        h.action_textview.setText(action+ MissionsList.getTaskFromTask(request.getTask()).getTaskName());



            // Both branches set a colour because holders are recycled and may carry the other
            // state.
            if (request.isRead())
                h.body.setBackgroundColor(context.getResources().getColor(R.color.white));
            else
                h.body.setBackgroundColor(context.getResources().getColor(R.color.colorBG));

            h.itemView.setOverScrollMode(View.OVER_SCROLL_NEVER);


            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No listener is passed, so neither success nor failure is reported. The local
                    // object stays unread; in a list fed by the unread-only live query, the row
                    // leaves once that query sees the write.
                    if (!request.isRead())
                    RequestsPumper.setRequestRead(request.getId(),null);

                    h.body.setBackgroundColor(context.getResources().getColor(R.color.white));

                    //starting the posts activity
                    Intent i =new Intent(context, PostsActivity.class);
                    i.putExtra(RequestsDetails.REQUESTS_KEY_TASK,request.getTask());
                    i.putExtra("user_id",request.getPostBy());
                    i.putExtra("account_type",request.getAccountTypeForRequests());
                    // Lets startActivity work when the context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);


                }
            });






    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {

        return  list.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public FireImage ppic;
        public FireTextview from_textview;
        public TextView action_textview,timeago_textview;
        public LinearLayout body;



        public ViewHolder(View itemView) {
            super(itemView);
            ppic=itemView.findViewById(R.id.ppic);
            from_textview=itemView.findViewById(R.id.from_textview);
            action_textview=itemView.findViewById(R.id.action_textview);
            timeago_textview=itemView.findViewById(R.id.timeago_textview);
            body=itemView.findViewById(R.id.body);

        }
    }

    /**
     * Appends to the same list object the caller supplied or set, then redraws all rows.
     */
    public void add(RequestsDetails details) {

        list.add(details);
        notifyDataSetChanged();

    }

    /**
     * Removes the row only from the local list; the request document in Firestore is untouched.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }



}
