/*
 * Shows a mission's tasks in a list for one of two account types, E or G, each with its own row
 * layout and its own way of showing a result's mark. Each row is drawn from a TasksDetails: its
 * name, its mark if the result is finished, and a background and done icon chosen by the task's
 * state. Tapping a disabled task only shows a message, and any other state opens PostsActivity for
 * that task and user.
 */
package com.seltaLix.stdachievements.Missions.Tasks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.seltaLix.stdachievements.Missions.Posts.PostsActivity;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Results.ResultDetails;
import com.seltaLix.stdachievements.Results.Score;

import java.util.List;

public class TasksListAdapter extends ArrayAdapter<TasksDetails> implements View.OnClickListener{

    private List<TasksDetails>list;
    private Context context;
    /**
     * Must be E or G to show a mark; any other value gets the E layout, a cleared rate text and no
     * mark.
     */
    private String accounttype; //E | G

    public TasksListAdapter(Context context, String type, List<TasksDetails> list) {
        super(context, R.layout.g_task_item,list);
        accounttype=type;
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TasksDetails getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onClick(View view) {

    }

    public class ViewHolder {

        public View bg;
        public TextView taskname;
        public ImageView taskicon;
        public RatingBar ratingBar;
        public TextView points_view;
        public TextView rate_text;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TasksDetails data = getItem(position);
        ViewHolder viewHolder;

        // Views are looked up once per new row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The layout is chosen by account type only when a row is created; the type is set
            // once in the constructor, so recycled rows always match it.
            if(accounttype.equals("G"))
                convertView = inflater.inflate(R.layout.g_task_item, parent, false);
            else
                convertView = inflater.inflate(R.layout.e_task_item, parent, false);

            viewHolder.taskname = convertView.findViewById(R.id.taskname);
            viewHolder.bg = convertView;
            viewHolder.taskicon= convertView.findViewById(R.id.taskIcon);
            // The done icon is set once per row, and puplate only switches its visibility by
            // state.
            viewHolder.taskicon.setImageResource(R.drawable.done);
            viewHolder.ratingBar = convertView.findViewById(R.id.ratingBar);
            viewHolder.points_view=convertView.findViewById(R.id.points_view);
            viewHolder.rate_text=convertView.findViewById(R.id.rate_text);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        puplate(viewHolder, position);
        // A new listener is set on every call so it captures this position's task, not the one the
        // row showed first.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(data.getTsakState()==TasksDetails.TASK_STATE_DISABLED){
                    Toast.makeText(context, R.string.msg_task_disabled, Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent(context, PostsActivity.class);
                    i.putExtra("task_id", data.getTaskId());
                    i.putExtra("user_id", data.getUserId());
                    i.putExtra("account_type", accounttype);
                    // NEW_TASK lets startActivity succeed when context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        });


        return convertView;
    }


    /**
     * Fills a row from the task at position; it runs on every getView, so each view it shows has
     * to be set here for every row.
     */
    private void puplate(ViewHolder viewHolder, int position){

        TasksDetails item=getItem(position);
        viewHolder.taskname.setText(item.getTaskName());

        ResultDetails resultDetails=item.getResult();
        // A recycled row may still show another task's mark, so the mark views start empty.
        // Marks are shown only for finished results; a missing or unfinished result leaves them
        // empty.
        if(accounttype.equals("G")) {
            viewHolder.ratingBar.setRating(0);
            viewHolder.points_view.setText("");
        }else
            viewHolder.rate_text.setText("");
        if(resultDetails!=null && resultDetails.isFinished()) {
            int mark = resultDetails.getMark();
            if(accounttype.equals("E")) {
                // Each check stands alone, and a mark matching none of the three Score values
                // leaves the text empty from the reset above.
                if (mark == Score.EXCELLENT)
                    viewHolder.rate_text.setText(R.string.review_3);
                if (mark == Score.GOOD)
                    viewHolder.rate_text.setText(R.string.review_2);
                if (mark == Score.REJECTED)
                    viewHolder.rate_text.setText(R.string.review_1);

            }else  if(accounttype.equals("G")) {

                // G rows show the mark twice: as stars from getMarkForRatingBar and as points
                // text. For example, a mark of 5 gives +5, and a mark of 0 or below gives 0.
                viewHolder.ratingBar.setRating(resultDetails.getMarkForRatingBar());

                if (mark > 0) {
                    viewHolder.points_view.setText("+" + mark);
                } else {
                    viewHolder.points_view.setText("0");
                }
            }
        }

        // Disabled rows get the sub background and no icon, enabled rows get the normal background
        // and no icon, and finished rows get the normal background with the done icon.
        switch(item.getTsakState()){
            case TasksDetails.TASK_STATE_DISABLED:
                viewHolder.taskicon.setVisibility(View.INVISIBLE);
                viewHolder.bg.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.subcolorBG,null));
                break;
            case TasksDetails.TASK_STATE_ENABLED:
                viewHolder.taskicon.setVisibility(View.INVISIBLE);
                viewHolder.bg.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.colorBG,null));
                break;
            case TasksDetails.TASK_STATE_FINISHED:
                viewHolder.taskicon.setVisibility(View.VISIBLE);
                viewHolder.bg.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.colorBG,null));
                break;
        }

    }



}
