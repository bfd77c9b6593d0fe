// Stand-in for ChatKit's MessagesListAdapter (com.stfalcon.chatkit): index 0 is the newest message,
// rows are built in code, outgoing when the author's id equals senderId.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.Holder> {

    public static final int VIEW_TYPE_INCOMING = 1;
    public static final int VIEW_TYPE_OUTGOING = 2;
    public static final int COLOR_INCOMING = 0xFFEEEEEE;
    public static final int COLOR_OUTGOING = 0xFFDCF8C6;

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * Holds only messages, with no date header rows, unlike ChatKit, whose adapter inserts a date
     * header between days.
     */
    private final List<MESSAGE> items = new ArrayList<>();
    private final String senderId;
    private final ImageLoader imageLoader;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int page, lastLoadCount = -1;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> copy = new ArrayList<>(messages);
        if (reverse) Collections.reverse(copy);
        int start = items.size();
        items.addAll(copy);
        notifyItemRangeInserted(start, copy.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE m = items.get(position);
        boolean out = m.getUser() != null && m.getUser().getId() != null && m.getUser().getId().equals(senderId);
        return out ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean out = viewType == VIEW_TYPE_OUTGOING;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(out ? Gravity.END : Gravity.START);
        row.setPadding(16, 8, 16, 8);
        ImageView avatar = new ImageView(parent.getContext());
        row.addView(avatar, new LinearLayout.LayoutParams(64, 64));
        LinearLayout bubble = new LinearLayout(parent.getContext());
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setBackgroundColor(out ? COLOR_OUTGOING : COLOR_INCOMING);
        bubble.setPadding(24, 12, 24, 12);
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.BLACK);
        TextView time = new TextView(parent.getContext());
        time.setTextSize(11);
        bubble.addView(text);
        bubble.addView(time);
        row.addView(bubble);
        return new Holder(row, avatar, text, time);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MESSAGE m = items.get(position);
        holder.text.setText(m.getText());
        holder.time.setText(m.getCreatedAt() == null ? ""
                : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(m.getCreatedAt()));
        String url = m.getUser() == null ? null : m.getUser().getAvatar();
        // A null imageLoader leaves the avatar visible but empty, unlike ChatKit, which hides the
        // avatar when no loader is set.
        boolean showAvatar = holder.getItemViewType() == VIEW_TYPE_INCOMING && url != null && !url.isEmpty();
        holder.avatar.setVisibility(showAvatar ? android.view.View.VISIBLE : android.view.View.GONE);
        if (showAvatar && imageLoader != null) imageLoader.loadImage(holder.avatar, url, null);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        recyclerView = rv;
        rv.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView rv) {
        rv.removeOnScrollListener(scrollListener);
        recyclerView = null;
    }

    // Asks for older messages once per list size when the oldest one comes into view.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (loadMoreListener == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) return;
            int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
            int count = getItemCount();
            if (count > 0 && last == count - 1 && count != lastLoadCount) {
                lastLoadCount = count;
                loadMoreListener.onLoadMore(++page, count);
            }
        }
    };

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text, time;

        Holder(LinearLayout row, ImageView avatar, TextView text, TextView time) {
            super(row);
            this.avatar = avatar;
            this.text = text;
            this.time = time;
        }
    }
}
