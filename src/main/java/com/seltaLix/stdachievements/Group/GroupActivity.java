/*
 * Shows one group's header and ranked member list. The group is either the one named by the
 * "g_name" extra or, without it, the signed-in user's own team from UserProperties. onStart checks
 * the connection and then calls Refresh, which either opens a live GroupsPumper query or reads the
 * cached team. Both paths end in UpdateViews, which fills the header, hands the members and group
 * type to GroupAdapter and subscribes to score changes. Pull-to-refresh, adapter updates after a
 * block or a move, and score changes all rerun Refresh, and onStop drops the query listener and
 * the score subscription.
 */
package com.seltaLix.stdachievements.Group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.firestore.ListenerRegistration;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Group id from the "g_name" extra; null means the activity shows the user's own team instead
     * of running a query.
     */
    private String GroupId;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty list for the adapter and is later replaced by the member list of each
     * loaded group.
     */
    private List<UserDetails> usersList;
    private GroupAdapter groupAdapter;
    private TextView groupName, groupDesc, groupLevel, groupType, empty;
    private View groupDescLayout;
    private ImageButton whatsappgroupButton;
    /**
     * Last group delivered by Refresh; null until one arrives, and UpdateViews treats null as an
     * empty group.
     */
    private GroupDetails groupDetails;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Live query handle from GroupsPumper, kept so a new Refresh or onStop can detach it.
     */
    private ListenerRegistration usersRegistration;
    /**
     * Current score subscription, kept so onStop can pass this same instance to
     * removeScoerChangedListener.
     */
    private UserProperties.ScoerChangedListener scoerChangedListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        Intent intent = getIntent();
        // Without extras GroupId stays null and Refresh falls back to the cached team.
        if (intent.getExtras() != null) {
            GroupId = intent.getExtras().getString("g_name");
        }
        groupDescLayout = findViewById(R.id.groupDescLayout);
        groupName = findViewById(R.id.p_gName);
        groupDesc = findViewById(R.id.g_desc);
        groupType = findViewById(R.id.p_gType);
        groupLevel = findViewById(R.id.p_gLvl);
        whatsappgroupButton = findViewById(R.id.wa_btn);
        empty = findViewById(R.id.emptyGroup);
        usersList = new ArrayList<>();
        recyclerView = findViewById(R.id.list);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Fixed size means adapter changes don't resize the RecyclerView itself, and the cache
        // keeps up to 30 offscreen rows bound so scrolling back does not rebind them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(30);
        // adapter
        groupAdapter = new GroupAdapter(this, usersList, GroupAdapter.MODE_ACTIVITY);
        // Stable ids come from GroupAdapter.getItemId, which returns the position.
        groupAdapter.setHasStableIds(true);
        // The adapter calls this after blocking or moving a member, so the list reloads with the
        // changed membership.
        groupAdapter.setOnUpdateLinster(new GroupAdapter.UpdateLinster() {
            @Override
            public void onUdate() {
                Refresh();
            }
        });
        recyclerView.setAdapter(groupAdapter);
        // layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Loading waits for the connection check; when disconnected nothing is loaded and the
        // previous views stay as they were.
        new DisconnectedDialog(this).CheckConnection(new DisconnectedDialog.onConnectedListener() {
            @Override
            public void onConnected() {
                Refresh();
            }

            @Override
            public void onDisconnected() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart reloads, which takes both back.
        if (usersRegistration != null) usersRegistration.remove();
        UserProperties.removeScoerChangedListener(scoerChangedListener);
    }

    /**
     * Two sources: with GroupId, a live query whose callbacks land in RenderData or Error; without
     * it, the team cached in UserProperties, applied at once.
     */
    private void Refresh() {

        if (GroupId != null) {
            // Only the newest query keeps its live listener.
            if (usersRegistration != null) usersRegistration.remove();
            // Only the single-group RenderData and Error callbacks act here; the list and save
            // callbacks are left empty.
            usersRegistration = GroupsPumper.QueryGroupUsers(GroupId, new GroupDataInterface() {
                @Override
                public void RenderData(List<GroupDetails> groups) {
                }

                @Override
                public void RenderData(GroupDetails group) {
                    groupDetails = group;
                    UpdateViews();
                }

                @Override
                public void GroupSaved() {
                }

                @Override
                public void Error(int errCode) {
                    // The header keeps whatever the last load showed; only the empty label and the
                    // spinner change.
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // May be null, which UpdateViews turns into the empty state with the header hidden.
            groupDetails = UserProperties.getInstance().getMyTeamMembersList();
            UpdateViews();
        }
    }

    private void UpdateViews() {
        // Stopped first so every path, including the null case below, ends the pull-to-refresh
        // spinner.
        swipeRefreshLayout.setRefreshing(false);
        if (groupDetails == null) {
            groupDescLayout.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        if (groupDetails.getgWhatsappLink() != null) {
            whatsappgroupButton.setVisibility(View.VISIBLE);
        } else {
            whatsappgroupButton.setVisibility(View.GONE);
        }
        // Themes the activity by group type; gType must be non-null here, since equals is called
        // on it next.
        Utilities.coloActivity(this, groupDetails.getgType());
        if (groupDetails.getgType().equals("E")) {
            groupDescLayout.setBackgroundColor(getResources().getColor(R.color.mint));
        }
        groupName.setText(groupDetails.getgName());
        groupDesc.setText(groupDetails.getgDesc());
        groupLevel.setText(groupDetails.getLevelString());
        groupType.setText(groupDetails.getAccountTypeString());
        groupDescLayout.setVisibility(View.VISIBLE);

        // update users
        usersList = groupDetails.getgUsers();
        if (usersList != null && !usersList.isEmpty()) {
            groupAdapter.updateData(usersList, groupDetails.getgType());

            empty.setVisibility(View.GONE);
        } else {

            empty.setVisibility(View.VISIBLE);
            // A fresh empty list rather than null, so the adapter's getItemCount can still call
            // size and rows from an earlier load are cleared.
            groupAdapter.updateData(new ArrayList<UserDetails>(), groupDetails.getgType());

        }
        // This is set again on every UpdateViews call, and any score change triggers a full
        // Refresh. onStop takes it out again.
        scoerChangedListener = new UserProperties.ScoerChangedListener() {
            @Override
            public void onScoreChanged() {
                Refresh();
            }
        };
        UserProperties.getInstance().setScoerChangedListener(scoerChangedListener);
    }

    public void openWhatsAppGroup(View view) {
        // Opens the stored link with ACTION_VIEW, letting whichever installed app handles that URL
        // show it; without a link nothing happens.
        if (groupDetails.getgWhatsappLink() != null) {
            String url = groupDetails.getgWhatsappLink();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the same way as onStart, without the connection check. UpdateViews or Error
        // stops the spinner.
        Refresh();
    }
}
