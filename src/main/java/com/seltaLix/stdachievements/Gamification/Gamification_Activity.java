/*
 * Home screen of the gamification area: it greets the user, sends four buttons to
 * NavigationBuilder, hosts a top list in a second navigation view and shows unread notification
 * and message counts as action-bar badges. onCreate builds the navigation and top list, onStart
 * starts score updates, onCreateOptionsMenu starts the two live count listeners, and onDestroy
 * undoes all of these. It also listens to FirebaseAuth, and when no user is signed in it clears
 * UserProperties and restarts at LoginActivity in a fresh task.
 */
package com.seltaLix.stdachievements.Gamification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.ToplistView;
import com.seltaLix.stdachievements.Messages.MessangerDialogsActivity;
import com.seltaLix.stdachievements.Messages.MessangerPumper;
import com.seltaLix.stdachievements.Notifications.NotificationsActivity;
import com.seltaLix.stdachievements.Notifications.NotificationsPumper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.NavigationBuilder;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.seltaLix.stdachievements.ui.login.LoginActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.ListenerRegistration;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Gamification_Activity extends AppCompatActivity
        implements FirebaseAuth.AuthStateListener, View.OnClickListener {

    /**
     * Set in onCreate and read in onCreateOptionsMenu to query counts for this user, so it must be
     * filled before the menu is built.
     */
    private String myUid;
    private UserDetails mydetails;
    private NavigationBuilder navigationBuilder;
    private ToplistView toplistManager;
    // The badges' live counts, removed when the home is destroyed.
    private ListenerRegistration notificationsCountListener, msgsCountListener;
    /**
     * Both badges stay null until onCreateOptionsMenu finds them, which is why setupBadge checks
     * for null.
     */
    TextView notificationCounter;
    TextView msgsCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_gamification_);

        //setup rtl mode
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);


        navigationBuilder = new NavigationBuilder(this);
        navigationBuilder.setHasTopList(true);
        navigationBuilder.setToplistListener(new NavigationBuilder.ToplistListener() {
            @Override
            public void onToplistOpen() {

            }

            @Override
            public void onToplistColsed() {
                // toplistManager is assigned a few lines below; it is only dereferenced when the
                // close callback actually runs.
                toplistManager.HideList();
            }
        });

        //top list
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view2);
        toplistManager = new ToplistView(this, navigationView);

        // FirebaseAuth also notifies a listener right after registration, so a signed-out state is
        // handled straight away.
        FirebaseAuth.getInstance().addAuthStateListener(this);

        TextView welcome = (TextView) findViewById(R.id.welcome);
        TextView welcomeMsg = (TextView) findViewById(R.id.welcome_msg);

        // User details must already be loaded; getUid is called on the result without a check.
        mydetails = UserProperties.getInstance().getUserDetails();
        myUid = mydetails.getUid();

        // The layout text holds a "{user}" placeholder that is swapped for the user's name.
        try{
            welcome.setText(welcome.getText().toString().replace("{user}",mydetails.getName()));
        }catch (Exception e){
            // String.replace throws on a null name, so the placeholder is removed instead of left
            // showing.
            welcome.setText(welcome.getText().toString().replace("{user}",""));
        }


        // All four buttons share this activity's onClick, which picks the action by view id.
        Button myTaskBtn = (Button) findViewById(R.id.missions_button);
        myTaskBtn.setOnClickListener(this);

        Button myTeamBtn = (Button) findViewById(R.id.myteam_button);
        myTeamBtn.setOnClickListener(this);

        Button msgAdminBtn = (Button) findViewById(R.id.msgadmin_button);
        msgAdminBtn.setOnClickListener(this);

        Button logout_button = (Button) findViewById(R.id.logout_button);
        logout_button.setOnClickListener(this);
    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Score updates start each time the activity becomes visible and are stopped in onDestroy.
        toplistManager.ListenScores();
    }

    @Override
    protected void onDestroy() {
        // The count registrations are null if the menu was never created, hence the null checks
        // before removing them.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        toplistManager.StopListening();
        if (notificationsCountListener != null) notificationsCountListener.remove();
        if (msgsCountListener != null) msgsCountListener.remove();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when none is open.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_g, menu);

        // Get notifications Menu item from menu / xml
        final MenuItem notification_item = menu.findItem(R.id.notification_item);
        // A custom action view replaces the plain icon so a count badge can sit over it; each
        // action view has its own cart_badge.
        View actionView_not = MenuItemCompat.getActionView(notification_item);
        notificationCounter = (TextView) actionView_not.findViewById(R.id.cart_badge);
        // Badges start hidden until the first count arrives.
        setupBadge(0, notificationCounter);



        actionView_not.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Taps on a custom action view are not routed to onOptionsItemSelected, so the
                // item is passed on by hand before the list opens.
                onOptionsItemSelected(notification_item);
                Intent intent = new Intent(Gamification_Activity.this,NotificationsActivity.class);
                startActivity(intent);
            }

        });

        final MenuItem msgs_item = menu.findItem(R.id.msgs_item);
        View actionView_msgs = MenuItemCompat.getActionView(msgs_item);
        msgsCounter = (TextView) actionView_msgs.findViewById(R.id.cart_badge);
        setupBadge(0, msgsCounter);


        actionView_msgs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(msgs_item);
                Intent intent = new Intent(Gamification_Activity.this,MessangerDialogsActivity.class);
                startActivity(intent);
            }
        });


        //top list
        MenuItem topList = menu.findItem(R.id.topList);
        topList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigationBuilder.ToplistToggle();
                // Returning false lets normal menu dispatch continue after the toggle.
                return false;
            }
        });


        //Start pumper notification
        notificationsCountListener = NotificationsPumper.GetNotificationsCount(myUid, new NotificationsPumper.NotificationsCount() {
            @Override
            public void onCount(final int count) {
                // Any exception thrown while updating the badge is caught and ignored.
                try {
                    setupBadge(count,notificationCounter);
                } catch (Exception ex) {
                }
            }
        });

        //Start pumper messenger
        msgsCountListener = MessangerPumper.GetUnreadMsgsCount(myUid, new MessangerPumper.UnreadCounterListener() {
            @Override
            public void onReady(int msgsCount) {
                setupBadge(msgsCount,msgsCounter);
            }

            @Override
            public void onError(int err) {
                // On a count error the messages badge is hidden, as it would be for a count of
                // zero.
                setupBadge(0,msgsCounter);
            }

        });

        // True makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAuthStateChanged(@NonNull final FirebaseAuth auth) {

        // A null current user means signed out: the cached user is cleared so the next login loads
        // fresh details.
        if (auth.getCurrentUser() == null) {


            // user auth state is changed - user is null
            // launch login activity
            UserProperties.clearInstance();
            Intent intent = new Intent(this, LoginActivity.class);
            //clear the activity stack
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    }

    /**
     * Zero hides the badge; any other value is shown capped at 99, so 7 shows "7" and 150 shows
     * "99". Visibility is only changed when it differs from the current state.
     */
    private void setupBadge(final int counter, final TextView badge) {
        if (badge != null) {

            if (counter == 0) {

                if(badge.getVisibility() != View.GONE) {
                    badge.setVisibility(View.GONE);
                }

            } else {

                badge.setText(String.valueOf(Math.min(counter, 99)));

                if(badge.getVisibility() != View.VISIBLE) {
                    badge.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Separate checks on distinct ids, so at most one action runs per click.
        if(view.getId() == R.id.missions_button) navigationBuilder.startMyTasksActivity();
        if(view.getId() == R.id.myteam_button) navigationBuilder.startTeamActivity();
        if(view.getId() == R.id.msgadmin_button) navigationBuilder.startMsgToAdmin();
        if(view.getId() == R.id.logout_button) navigationBuilder.logout();
    }

}
