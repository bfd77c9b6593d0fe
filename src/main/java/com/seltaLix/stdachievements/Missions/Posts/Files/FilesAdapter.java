/*
 * Shows a post's attached files as a list of names in a RecyclerView, with behaviour chosen by the
 * mode passed at construction. In MODE_VIEW each row hides its remove icon and a click opens
 * ViewrActivity with the file's storage path. In any other mode the remove icon is shown and
 * removes the row from the list. The list is kept by reference, so add and remove change the
 * caller's list too, and every change redraws the whole list.
 */
package com.seltaLix.stdachievements.Missions.Posts.Files;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Viewr.ViewrActivity;

import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only MODE_VIEW is tested in this class; MODE_POST and MODE_EDIT both take the else branch
     * and behave alike.
     */
    public static final int MODE_POST = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_VIEW = 3;


    private List<FilesDetails> list;
    private Context context;
    private int mode;

    public FilesAdapter(Context context, List<FilesDetails> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_item_files_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder item = (ViewHolder) holder;
        // Final so that both click listeners below can read this row's data.
        final FilesDetails data = list.get(position);

        item.fileName.setText(data.getFileName());
        if(mode == MODE_VIEW){
            item.remove.setVisibility(View.GONE);
            item.itemView.setClickable(true);
        } else {
            item.remove.setVisibility(View.VISIBLE);
            item.itemView.setClickable(false);
        }

        item.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        // The click listener is set in every mode, but a row whose FilesDetails has no path opens
        // nothing. In the shown code only FilesPumper.QueryFiles sets a path.
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(data.getFilePath() != null) {
                    Intent intent = new Intent(context, ViewrActivity.class);
                    // The extra holds the storage path from getFilePath, not a download URL, even
                    // though its key is "file_url".
                    intent.putExtra("file_url", data.getFilePath());
                    context.startActivity(intent);
                }
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        public ImageView remove;

        public ViewHolder(View v) {
            super(v);

            fileName = v.findViewById(R.id.file_name);
            remove = v.findViewById(R.id.remove);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to the same list the adapter was built with, then redraws every row.
     */
    public void add(FilesDetails details){
        list.add(details);
        notifyDataSetChanged();
    }
}
