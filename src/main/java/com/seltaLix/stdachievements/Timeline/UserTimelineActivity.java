/*
 * Screen that shows one user's timeline. It waits for a connection check, then takes the user from
 * the "user_id" intent extra through DataPumper, or else the signed-in user from UserProperties.
 * It then loads that user's missions and hands them to TimelineAdapter. As a
 * DataPumper.UserDataListener, it receives the loaded user in OnPuplateUserData and failures in
 * OnError, which closes the screen. Pull-to-refresh reruns the same path, and once started, the
 * screen shows the finished-missions dialog whenever UserProperties reports a score change.
 */
package com.seltaLix.stdachievements.Timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.Missions.MissionsAndTasksOffline;
import com.seltaLix.stdachievements.Missions.MissionsDetails;
import com.seltaLix.stdachievements.Missions.MissionsPumper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.seltaLix.stdachievements.Views.MissionsFinishedDialog;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class UserTimelineActivity extends AppCompatActivity implements DataPumper.UserDataListener,SwipeRefreshLayout.OnRefreshListener  {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private UserDetails userDetails;
    LoadingDialog loadingDialog;
    private RecyclerView.Adapter mAdapter;
    private List<MissionsDetails> missionsDetailsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The "user_id" extra, which is null when the screen shows the signed-in user. It is set in
     * onConnected and reused by onRefresh.
     */
    private String UID;
    private UserProperties.ScoerChangedListener scoerChangedListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_timeline);



        // Only obtains the analytics instance; the result is not kept.
        FirebaseAnalytics.getInstance(UserTimelineActivity.this);

        loadingDialog = new LoadingDialog(UserTimelineActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.timelineRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(UserTimelineActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // The loading dialog stays up until the missions callback or one of the error paths
        // dismisses it.
        loadingDialog.show();
        DisconnectedDialog disconnectedDialog = new DisconnectedDialog(UserTimelineActivity.this);
        // All loading waits for the connection check. onDisconnected does nothing, so nothing
        // loads and the loading dialog is not dismissed from this path.
        disconnectedDialog.CheckConnection(new DisconnectedDialog.onConnectedListener() {

            /*in case of connected*/
            @Override
            public void onConnected() {
                Intent intent= getIntent();
                UID = intent.getStringExtra("user_id");

                if (UID != null) {
                    DataPumper.QueryUserTimeLineData(UID,UserTimelineActivity.this);
                }
                else{
                    // no user given: show the signed-in user's own timeline
                    userDetails = UserProperties.getInstance().getUserDetails();
                    // Called directly, which skips the DataPumper read and the group lookup for
                    // the signed-in user.
                    OnPuplateUserData(userDetails);


                }

            }

            @Override
            public void onDisconnected() {

            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Registered in onStart, so the finished-missions dialog is tied to this activity each
        // time it becomes visible. onDestroy takes it out again.
        scoerChangedListener = new UserProperties.ScoerChangedListener() {
            @Override
            public void onScoreChanged() {
                new MissionsFinishedDialog(UserTimelineActivity.this).tryShow();
            }
        };
        UserProperties.getInstance().setScoerChangedListener(scoerChangedListener);

    }

    @Override
    protected void onDestroy() {
        UserProperties.removeScoerChangedListener(scoerChangedListener);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
        public void OnPuplateUserData(final UserDetails userDetails) {

          // Colours the activity by account type before the missions arrive.
          Utilities.coloActivity(UserTimelineActivity.this, userDetails.getAccountType());
         // Missions are fetched by uid and account type. Each callback builds a fresh adapter, so
         // a refresh replaces the whole list instead of updating it.
         MissionsAndTasksOffline.QueryMissions(userDetails.getUid(), userDetails.getAccountType(), new MissionsPumper.MissionsListener() {
              @Override
              public void OnPuplateMissions(List<MissionsDetails> missionsDetailsList) {
                  UserTimelineActivity.this.missionsDetailsList = missionsDetailsList;
                  /*placeholder item at position 0 for the profile header*/
                  MissionsDetails hiddenMission = new MissionsDetails();
                  hiddenMission.setMissionID("header");

                  // The insert changes the returned list itself. TimelineAdapter relies on this
                  // entry to draw the header at position 0.
                  UserTimelineActivity.this.missionsDetailsList.add(0,hiddenMission);

                  mAdapter = new TimelineAdapter(UserTimelineActivity.this,UserTimelineActivity.this.missionsDetailsList,userDetails);
                  recyclerView.setAdapter(mAdapter);
                  mAdapter.notifyDataSetChanged();
                  if (loadingDialog.isShowing())
                  {
                      loadingDialog.dismiss();
                  }
              }

              @Override
              public void OnError(int error) {
                  if (loadingDialog.isShowing()) {
                      loadingDialog.dismiss();
                  }
                  // Mission errors show their code in a short toast before closing, while
                  // user-load errors in OnError close without one.
                  Toast.makeText(UserTimelineActivity.this, "err" + error, Toast.LENGTH_SHORT).show();
                  finish();
              }
          });


    }

    @Override
    public void OnError(int error) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finish();
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * The swipe spinner stops at once, and the loading dialog shows progress instead. The method
     * reuses UID and userDetails from onConnected; with UID null, the stored userDetails is used
     * as it is instead of being read again from UserProperties.
     */
    @Override
    public void onRefresh() {
        loadingDialog.show();
        swipeRefreshLayout.setRefreshing(false);
        if (UID != null) {
            DataPumper.QueryUserTimeLineData(UID,UserTimelineActivity.this);
        }
        else{
            OnPuplateUserData(userDetails);


        }
    }

}
