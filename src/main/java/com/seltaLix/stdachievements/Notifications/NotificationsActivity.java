/*
 * Screen listing the signed-in user's notifications, with pull-to-refresh. After a connection
 * check it asks NotificationsPumper for the notifications, passing itself as the listener. The
 * loaded callback swaps in a fresh list and adapter. Every callback updates the empty-state view
 * and closes the loading dialog, and pulling to refresh repeats the same query.
 */
package com.seltaLix.stdachievements.Notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements NotificationsPumper.NotificationsListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView noItem;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private List<NotificationDetails> list;
    private LoadingDialog loadingDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that inflated views pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);
        FirebaseAnalytics.getInstance(this);
        Utilities.coloActivity(this, UserProperties.getInstance().getUserDetails().getAccountType());

        recyclerView = (RecyclerView) findViewById(R.id.notifications_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 20 off-screen rows bound and caches row drawings so scrolling costs less.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        noItem = (TextView) findViewById(R.id.noItems);
        loadingDialog = new LoadingDialog(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiprefresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        list = new ArrayList<>();
        // The adapter uses this application context to start PostsActivity, which is why it sets
        // the new-task flag.
        adapter = new NotificationAdapter(getApplicationContext(), list);
        adapter.setHasStableIds(true);

        // Shown before the connection check, and each NotificationsListener callback below
        // dismisses it.
        loadingDialog.show();
        new DisconnectedDialog(this).CheckConnection(new DisconnectedDialog.onConnectedListener() {
            @Override
            public void onConnected() {
                NotificationsPumper.QueryNotifications(NotificationsActivity.this);
            }

            @Override
            public void onDisconnected() {

            }
        });


    }

    @Override
    public void onNotificationsLoaded(final List<NotificationDetails> list) {

        // Replaces the field so that updateUi counts the newly loaded items rather than the empty
        // list from onCreate.
        this.list = list;
        // A new adapter on each load binds it to the fresh list, and the recycler has no adapter
        // until the first load arrives.
        adapter = new NotificationAdapter(getApplicationContext(), this.list);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateUi();
        loadingDialog.dismiss();
    }

    @Override
    public void onNotificationUpdated() {
        updateUi();
        loadingDialog.dismiss();
    }

    @Override
    public void onNotificationDeleted() {
        updateUi();
        loadingDialog.dismiss();
    }

    @Override
    public void onError(int errorCode) {
        // On failure the current list stays, so the screen keeps whatever it showed before.
        updateUi();
        loadingDialog.dismiss();

    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, and the loading dialog shows progress instead until a
        // callback closes it.
        swipeRefreshLayout.setRefreshing(false);
        loadingDialog.show();
        NotificationsPumper.QueryNotifications(NotificationsActivity.this);
    }

    /**
     * Shows the list when it holds at least one item and otherwise shows the no-items text, so an
     * empty query result hides the recycler.
     */
    private void updateUi() {
        if (list.size() > 0) {
            noItem.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noItem.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

}
