/*
 * Home screen for a signed-in user. It greets the user by name, forces a right-to-left layout and
 * routes four buttons through NavigationBuilder. Two action-bar badges show live counts of
 * notifications and unread messages. It listens to Firebase auth and sends the user to login once
 * no user is signed in. Its listeners are added in three places: auth in onCreate, score in
 * onStart, and the two count listeners in onCreateOptionsMenu, which relies on myUid set in
 * onCreate. onDestroy removes them all.
 */
package com.seltaLix.stdachievements.Electronic;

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
import com.seltaLix.stdachievements.Messages.MessangerDialogsActivity;
import com.seltaLix.stdachievements.Messages.MessangerPumper;
import com.seltaLix.stdachievements.Notifications.NotificationsActivity;
import com.seltaLix.stdachievements.Notifications.NotificationsPumper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.MissionsFinishedDialog;
import com.seltaLix.stdachievements.Views.NavigationBuilder;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.seltaLix.stdachievements.ui.login.LoginActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.ListenerRegistration;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Electronic_activity extends AppCompatActivity implements FirebaseAuth.AuthStateListener, View.OnClickListener {

    /**
     * Taken from the UserProperties singleton in onCreate; it must already be loaded, or the next
     * use of it fails.
     */
    private UserDetails mydetails;
    private String myUid;
    private NavigationBuilder navigationBuilder;
    private UserProperties.ScoerChangedListener scoerChangedListener;
    // The badges' live counts, removed when the home is destroyed.
    private ListenerRegistration notificationsCountListener, msgsCountListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors run on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Stay null until onCreateOptionsMenu runs; setupBadge ignores a null badge.
     */
    TextView notificationCounter, msgsCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_activity);
        FirebaseAnalytics.getInstance(this);
        // Flips only a left-to-right layout, so the screen is right-to-left whatever the locale.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Firebase also calls the listener right after it is registered, so a user already signed
        // out is sent to login at once.
        FirebaseAuth.getInstance().addAuthStateListener(this);
        navigationBuilder = new NavigationBuilder(this);
        navigationBuilder.setHasTopList(false);
        TextView welcomeMessage = findViewById(R.id.welcome);
        //set welcome message
        mydetails = UserProperties.getInstance().getUserDetails();
        myUid = mydetails.getUid();
        // A null name makes String.replace throw, and the catch then removes the placeholder: with
        // name null, "Welcome {user}" becomes "Welcome ".
        try {
            welcomeMessage.setText(welcomeMessage.getText().toString().replace("{user}", mydetails.getName()));
        } catch (Exception e) {
            welcomeMessage.setText(welcomeMessage.getText().toString().replace("{user}", ""));
        }
        //set all buttons click
        ((Button) findViewById(R.id.missions_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.myteam_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.msgadmin_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.logout_button)).setOnClickListener(this);
    }

    /*
     * Force RTL layout direction on API level 17 and greater.
     * */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Other screens take the one score listener over, so it is set again whenever home shows.
        scoerChangedListener = new UserProperties.ScoerChangedListener() {
            @Override
            public void onScoreChanged() {
                // A new dialog object is built on each score change; tryShow is handed the
                // decision to show it.
                new MissionsFinishedDialog(Electronic_activity.this).tryShow();
            }
        };
        UserProperties.getInstance().setScoerChangedListener(scoerChangedListener);
    }

    @Override
    protected void onDestroy() {
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        // Undoes the registrations from onCreate and onStart; the null checks below cover a menu
        // that was never created.
        UserProperties.removeScoerChangedListener(scoerChangedListener);
        if (notificationsCountListener != null) notificationsCountListener.remove();
        if (msgsCountListener != null) msgsCountListener.remove();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout navLayout = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (navLayout.isDrawerOpen(Gravity.START)) {
            navLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_e, menu);

        // The badges live inside custom action views, which take the clicks themselves, so each
        // container forwards the click by hand.
        final MenuItem notification_item = menu.findItem(R.id.notification_item);
        View notification_item_container = MenuItemCompat.getActionView(notification_item);
        notificationCounter = notification_item_container.findViewById(R.id.cart_badge);
        setupBadge(0, notificationCounter);
        notification_item_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(notification_item);
                // onOptionsItemSelected only defers to the superclass, so this startActivity is
                // what actually opens the screen.
                startActivity(new Intent(Electronic_activity.this, NotificationsActivity.class));
            }
        });

        final MenuItem msgs_item = menu.findItem(R.id.msgs_item);
        View msgsItemContainer = MenuItemCompat.getActionView(msgs_item);
        msgsCounter = msgsItemContainer.findViewById(R.id.cart_badge);
        setupBadge(0, msgsCounter);

        msgsItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(msgs_item);
                startActivity(new Intent(Electronic_activity.this, MessangerDialogsActivity.class));
            }
        });

        // Each returned registration is kept so onDestroy can stop the live count; every new count
        // updates the badge.
        notificationsCountListener = NotificationsPumper.GetNotificationsCount(myUid, new NotificationsPumper.NotificationsCount() {
            @Override
            public void onCount(int count) {
                setupBadge(count, notificationCounter);
            }
        });
        msgsCountListener = MessangerPumper.GetUnreadMsgsCount(myUid, new MessangerPumper.UnreadCounterListener() {
            @Override
            public void onReady(int count) {
                setupBadge(count, msgsCounter);
            }

            @Override
            public void onError(int err) {
                // On a read error the badge is hidden, as if there were no unread messages.
                setupBadge(0, msgsCounter);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Acts only on sign-out. It clears the cached user, then opens login in a fresh task so
        // Back cannot come back to this screen.
        if (firebaseAuth.getCurrentUser() == null) {
            UserProperties.clearInstance();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shows the count (at most 99) on the badge, or hides the badge when the count is zero.
     *
     * @param count The number to show.
     */
    private void setupBadge(int count, TextView badge) {
        // Calls made before the menu exists pass a null badge and change nothing.
        if (badge != null) {
            if (count == 0) {
                // Visibility is set only when it differs, so a repeated count of zero leaves the
                // view untouched.
                if (badge.getVisibility() != View.GONE) {
                    badge.setVisibility(View.GONE);
                }
            } else {
                // Caps the text at two digits: 150 shows "99" and 7 shows "7".
                badge.setText(String.valueOf(Math.min(count, 99)));
                if (badge.getVisibility() != View.VISIBLE) {
                    badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The ifs are independent, but the ids differ, so at most one branch runs per click.
        if (view.getId() == R.id.missions_button) {
            navigationBuilder.startMyTasksActivity();
        }
        if (view.getId() == R.id.myteam_button) {
            navigationBuilder.startTeamActivity();
        }
        if (view.getId() == R.id.msgadmin_button) {
            navigationBuilder.startMsgToAdmin();
        }
        if (view.getId() == R.id.logout_button) {
            navigationBuilder.logout();
        }
    }
}
