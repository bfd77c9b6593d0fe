/*
 * Sets up an activity's toolbar, navigation drawer and drawer header, and routes menu picks to
 * other activities. The constructor finds every view by id, installs the toolbar as the action
 * bar, attaches the hamburger toggle and a drawer listener, then fills the header from the
 * UserProperties singleton. A second drawer, with id nav_view2, gets special behaviour only after
 * setHasTopList(true). While it slides, the content view is shifted beside it instead of dimmed,
 * and its open and close events reach the ToplistListener.
 */
package com.seltaLix.stdachievements.Views;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.seltaLix.stdachievements.About_activity;
import com.seltaLix.stdachievements.AccountSettings.Account_activity;
import com.seltaLix.stdachievements.Adminstrator.Admins.AdminsActivity;
import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.GroupActivity;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.UserTimelineActivity;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

public class NavigationBuilder implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * False until setHasTopList(true), and until then the second drawer is treated like any other
     * drawer and ToplistToggle does nothing.
     */
    private boolean HasTopList = false;
    private ToplistListener toplistListener;

    private DrawerLayout drawer;
    private TextView navUsername, navDesc, navUserEmail;
    private FireImage ppicview;
    private AppCompatActivity activity;
    private UserDetails userDetails;
    private NavigationView navigationView;
    private ViewGroup content;

    public NavigationBuilder(final AppCompatActivity activity) {
        this.activity = activity;

        // The activity's layout must contain all the ids looked up here and the toolbar, and the
        // header layout must contain the ids read from header view 0.
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navigationView = activity.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        content = activity.findViewById(R.id.content);
        final View v = navigationView.getHeaderView(0);
        navUsername = v.findViewById(R.id.nav_userNmae);
        navDesc = v.findViewById(R.id.nav_about);
        navUserEmail = v.findViewById(R.id.nav_userEmail);
        ppicview = v.findViewById(R.id.ppicView);


        // This placeholder object is replaced by the singleton's details when setUserDetails runs
        // at the end of the constructor.
        userDetails = new  UserDetails();

        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // This must come before the getSupportActionBar calls below, which need an action bar to
        // be installed.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setElevation(0);
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle must also be registered as a drawer listener so the toolbar icon animates
        // with the drawer.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        drawer.setDrawerElevation(0);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {

                // The content moves right by the drawer width times the slide offset. For a 300 px
                // drawer at offset 0.5 it moves 150 px, and at offset 0 it is back at 0. The scrim
                // is removed for this drawer so the shifted content is not dimmed, while any other
                // drawer gets the dark scrim.
                if (drawerView.getId() == R.id.nav_view2 && HasTopList) {
                    content.setX(drawerView.getWidth() * slideOffset);
                    drawer.setScrimColor(Color.TRANSPARENT);
                } else {
                    drawer.setScrimColor(Color.parseColor("#5B000000"));
                }

            }

            @Override
            public void onDrawerOpened(final View drawerView) {

                // Open and close events reach the listener only for nav_view2, only while
                // HasTopList is set, and only if a listener has been given.
                if (drawerView.getId() == R.id.nav_view2 && HasTopList) {
                    if (toplistListener != null) {

                        toplistListener.onToplistOpen();
                    }

                }

            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                if (drawerView.getId() == R.id.nav_view2 && HasTopList) {
                    if (toplistListener != null) {

                        toplistListener.onToplistColsed();
                    }
                }

            }

            @Override
            public void onDrawerStateChanged(final int newState) {
            }
        });
        // Syncing after registration matches the toolbar icon to the drawer's current open or
        // closed state.
        toggle.syncState();
        // The header shows whatever UserProperties holds at construction time. This method is
        // private, so later changes to the user are not reflected.
        setUserDetails();

    }

    private void setUserDetails() {
        userDetails = UserProperties.getInstance().getUserDetails();

        setUsername(userDetails.getName());
        setUserEmail(userDetails.getEmail());
        setPicUID(userDetails.getUid());
        setUserDesc(userDetails.getAdminDesc());
    }


    public void setHasTopList(final boolean hasTopList) {
        HasTopList = hasTopList;
    }

    public void setToplistListener(final ToplistListener toplistListener) {
        this.toplistListener = toplistListener;
    }

    private void setUsername(final String username) {
        navUsername.setText( username);
    }

    private void setUserEmail(final String email) {
        navUserEmail.setText(email);
    }

    private void setPicUID(final String uid) {
        ppicview.setUid(uid);
    }

    private void setUserDesc(final String adminDesc) {
        // An empty or null description hides the view with GONE, so it takes no space in the
        // header.
        if(adminDesc != null && adminDesc.length()>0){
            navDesc.setVisibility(View.VISIBLE);
            navDesc.setText(adminDesc);

        }else {
            navDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles whichever drawer sits at the left edge, and only when HasTopList is set.
     */
    public void ToplistToggle() {

        if (HasTopList) {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
        }
    }
    /**
     * The timeline activity starts only after the user presses continue in MyDialog, and the
     * dialog is closed there because MyDialog never closes itself.
     */
    public void startMyTasksActivity(){
        final MyDialog myDialog = new MyDialog(activity);
        myDialog.setMyDialogListener(new MyDialog.MyDialogListener() {
            @Override
            public void onClickedContinue() {
                activity.startActivity(new Intent(activity, UserTimelineActivity.class));
                myDialog.dismiss();
            }
        });

        myDialog.show();

    }
    public void startTeamActivity(){
        activity.startActivity(new Intent(activity, GroupActivity.class));
    }

    public void startMsgToAdmin(){
        activity.startActivity(new Intent(activity, AdminsActivity.class));
    }

    public void startAboutActivity(){

        activity.startActivity(new Intent(activity, About_activity.class));

    }
    /**
     * Only signs the user out of Firebase Auth; no screen change or finish happens here.
     */
    public void logout(){

        FirebaseAuth.getInstance().signOut();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.nav_mytasks) {
            startMyTasksActivity();

        } else if (id == R.id.nav_mygroup) {
            startTeamActivity();

        } else if (id == R.id.nav_myacc) {
            activity.startActivity(new Intent(activity, Account_activity.class));
        } else if (id == R.id.nav_msg) {
            startMsgToAdmin();
        } else if (id == R.id.nav_about) {
            startAboutActivity();
        } else if (id == R.id.nav_logout) {
            logout();
        }

        // The drawer closes for every item, including ids that match no branch. Returning false
        // tells NavigationView not to mark the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * These callbacks fire only for the nav_view2 drawer, and only while HasTopList is set.
     */
    public interface ToplistListener {
        void onToplistOpen();

        void onToplistColsed();
    }
}
