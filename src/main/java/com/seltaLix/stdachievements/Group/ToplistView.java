package com.seltaLix.stdachievements.Group;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.MissionsFinishedDialog;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current user's team ranking in the navigation drawer. Data comes from UserProperties
 * and is not queried here.
 */
public class ToplistView {

    private Context context;

    private RecyclerView recyclerView;

    private GroupAdapter groupAdapter;

    private ProgressBar progressBar;

    private List<UserDetails> usersList;

    private String groupId;

    private UserProperties.ScoerChangedListener scoerChangedListener;

    public ToplistView(Context c, NavigationView navigationView) {
        context = c;

        recyclerView = navigationView.findViewById(R.id.toplistRecycler);

        progressBar = navigationView.findViewById(R.id.progressBar2);

        recyclerView.setLayoutManager(new LinearLayoutManager(c));

        usersList = new ArrayList<>();
        // The adapter starts with this empty list until RefreshData passes the team's users.
        groupAdapter = new GroupAdapter(c, usersList, GroupAdapter.MODE_SLIDE);

        groupAdapter.setHasStableIds(true);

        recyclerView.setAdapter(groupAdapter);

        groupId = UserProperties.getInstance().getUserDetails().getGroupID();

        RefreshData();


        // RefreshData only reads cached data and returns at once, so the bar can be hidden right
        // away.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Other screens take the one score listener over, so the home calls this whenever it shows:
     * the list is reloaded, then on each score change the dialog is shown and the list reloaded.
     * An exception from the dialog is swallowed, and the list is reloaded all the same.
     */
    public void ListenScores() {
        RefreshData();
        scoerChangedListener = new UserProperties.ScoerChangedListener() {
            @Override
            public void onScoreChanged() {
                try {
                    new MissionsFinishedDialog(context).tryShow();
                } catch (Exception e) {
                }
                RefreshData();
            }
        };
        UserProperties.getInstance().setScoerChangedListener(scoerChangedListener);
    }

    /**
     * Called when the home is destroyed; a screen shown after it keeps its own listener.
     */
    public void StopListening() {
        UserProperties.removeScoerChangedListener(scoerChangedListener);
    }

    public void RefreshData() {
        GroupDetails group = UserProperties.getInstance().getMyTeamMembersList();
        // With no team cached yet, the list is left as it was.
        if (group != null) {
            usersList = group.getgUsers();
            groupAdapter.updateData(usersList, group.getgType());
        }
    }

    public void HideList() {

    }
}
