package com.seltaLix.stdachievements.Gamification.Avatars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.R;

import java.util.List;

/**
 * Grid adapter over the fixed avatar list. Positions follow the order of
 * AvatarsList.getAvatarsList(), and AvatarsChoese relies on that order to resolve a click back to
 * an avatar.
 */
public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsAdapter.ViewHolder> {

    private List<AvatarDetails> list;
    private LayoutInflater mInflater;
    private Context context;

    // the avatar list is loaded in the constructor
    public AvatarsAdapter(Context context) {
        this.context = context;
        // Each call builds a fresh list in the same order, so this copy matches the one
        // AvatarsChoese reads on click.
        this.list = AvatarsList.getAvatarsList();
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.avatar, parent, false);
        return new ViewHolder(view);
    }

    // binds the avatar thumbnail to the ImageView in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.imageView.setImageResource(list.get(position).getAvatarThumbId());
    }

    @Override
    public long getItemId(int position) {
        // The thumbnail resource id serves as item id, because every avatar has its own thumbnail.
        return list.get(position).getAvatarThumbId();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return list.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.avatarview);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before a listener is set are dropped.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    private ItemClickListener mClickListener;
    /**
     * Package-private, so only classes in this package can attach a listener.
     */
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
