package com.seltaLix.stdachievements.Adminstrator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.seltaLix.stdachievements.About_activity;
import com.seltaLix.stdachievements.AccountSettings.Account_activity;
import com.seltaLix.stdachievements.Adminstrator.Admins.AdminsActivity;
import com.seltaLix.stdachievements.Adminstrator.Requests.Requests_admin_freg;
import com.seltaLix.stdachievements.Adminstrator.groups.Groups_admin_freg;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.RegCodes.RegCodesManager_activity;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.backend.UserMan;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.seltaLix.stdachievements.ui.login.LoginActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Admin home screen with three tabs (groups, requests, inbox) in a ViewPager2 and a navigation
 * drawer. It implements each child fragment's listener so the fragments can push counts into tab
 * badges. Messenger_admin_freg throws on attach if its host lacks its listener.
 */
public class Admin_activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.AuthStateListener, Requests_admin_freg.OnFragmentInteractionListener, Groups_admin_freg.OnFragmentInteractionListener,Messenger_admin_freg.OnFragmentInteractionListener{
    private TextView navUsername;
    private TextView navDesc;
    private TextView navUserEmail;
    private FireImage ppicview;

    private UserDetails userDetails;
    private UserMan userManager;
    String myUid;



    private FragmentStateAdapter adapterViewPager;
    private TabLayout tabLayout;
    NavigationView navigationView;
    public TabLayoutMediator tabLayoutMediator;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_admin_activity);
        FirebaseAnalytics.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#00000000"));
        }

        // This comes from the shared UserProperties singleton and must be non-null here, because
        // getUid is called on it at the end of onCreate.
        userDetails = UserProperties.getInstance().getUserDetails();

        // Instantiate a ViewPager2 and a PagerAdapter.
        final ViewPager2 pager = (ViewPager2) findViewById(R.id.vpPager);
        adapterViewPager = new MyPagerAdapter(this);
        pager.setAdapter(adapterViewPager);
        // With three pages this limit is 2, so all fragments are created at once and kept alive.
        // The requests and inbox fragments then start loading and can report badge counts before
        // their tab is ever opened.
        pager.setOffscreenPageLimit(adapterViewPager.getItemCount() -1);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });





        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab positions 0..2 must match the page order in MyPagerAdapter.createFragment, and the
        // badge positions used in onRequestsCount and onMsgsReady. Passing true makes the mediator
        // rebuild the tabs when the adapter's data changes.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, pager, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                if (position == 0) {
                    tab.setIcon(R.drawable.mygroup);
                    tab.setText(R.string.menu_groups);
                }
                if (position == 1) {
                    tab.setIcon(R.drawable.ic_notifications);
                    tab.setText(R.string.menu_requests);
                }
                if (position == 2) {
                    tab.setIcon(R.drawable.msg);
                    tab.setText(R.string.menu_inbox);

                }




            }
        });
        // The pager must already have its adapter here, since TabLayoutMediator.attach throws when
        // none is set.
        tabLayoutMediator.attach();



        // Forces right-to-left layout for the whole window whatever the device locale, so drawer
        // and tabs mirror.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The drawer is assumed to have exactly one header, which holds the profile views looked
        // up below.
        View header = navigationView.getHeaderView(0);
        navUsername = (TextView) header.findViewById(R.id.nav_userNmae);
        navDesc = (TextView) header.findViewById(R.id.nav_about);
        navUserEmail = (TextView) header.findViewById(R.id.nav_userEmail);
        ppicview = header.findViewById(R.id.ppicView);



        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        userManager = new UserMan(this,this);
        myUid = userDetails.getUid();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is filled only once a connection is confirmed. On disconnect nothing is
        // updated, and the check runs again on every onStart.
        DisconnectedDialog disconnectedDialog = new DisconnectedDialog(this);
        disconnectedDialog.CheckConnection(new DisconnectedDialog.onConnectedListener() {
            @Override
            public void onConnected() {
                updateUi();
            }

            @Override
            public void onDisconnected() {

            }
        });


    }

    @Override
    protected void onDestroy() {
        // UserMan added this activity as the auth listener in onCreate.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        super.onDestroy();
    }


    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * position must be an existing tab index (0..2), otherwise getTabAt returns null. A count of
     * zero or less hides the badge instead of showing 0.
     */
    private void setBadge(int count,int position){
        if (count>0){
            tabLayout.getTabAt(position).getOrCreateBadge().setNumber(count);
            tabLayout.getTabAt(position).getOrCreateBadge().setVisible(true);

        }else{
            tabLayout.getTabAt(position).getOrCreateBadge().setVisible(false);
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.admin_actionbar_buttons,menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.nav_regCodes_manager) {
            Intent intent = new Intent(this, RegCodesManager_activity.class);
            this.startActivity(intent);
        }
        else if (id == R.id.nav_admins) {
            Intent intent = new Intent(this, AdminsActivity.class);
            this.startActivity(intent);
        }
        else if (id == R.id.nav_myacc) {
            Intent intent = new Intent(this, Account_activity.class);
            this.startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, About_activity.class);
            this.startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // No navigation happens here; leaving the screen is handled in onAuthStateChanged once
            // the current user becomes null.
            userManager.logout();
        }


        // Returning false keeps the tapped drawer item from being shown as selected, so the drawer
        // never highlights a stale entry.
        return false;
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

        // The cached user is cleared so the next login does not see this user's details. The task
        // flags drop this activity and its back stack, so Back cannot return to the admin screens.
        if (firebaseAuth.getCurrentUser()==null){
            UserProperties.clearInstance();
            Intent intent=new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }



    private void updateUi() {
        if (userDetails!=null){
            navUsername.setText(userDetails.getName());
            String desc=userDetails.getAdminDesc();
            // A null or empty description hides the line instead of leaving a blank gap in the
            // header.
            if (desc!=null && desc.length()>0){
                navDesc.setVisibility(View.VISIBLE);
                navDesc.setText(userDetails.getAdminDesc());

            }else{
                navDesc.setVisibility(View.GONE);
            }

            navUserEmail.setText(userDetails.getEmail());

            ppicview.setUid(userDetails.getUid());


        }

    }

    @Override
    public void onRequestsCount(int count) {
        // Tab 1 is the requests page.
        setBadge(count,1);

    }

    @Override
    public void onMsgsReady(int count) {
        // Tab 2 is the inbox page.
        setBadge(count,2);


    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Page order here defines the tab order. The tab icons and texts in onCreate and the badge
     * positions depend on it.
     */
    public static class MyPagerAdapter extends FragmentStateAdapter {
        private static int NUM_ITEMS = 3;

        public MyPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {


            if (position == 0) {
                return new Groups_admin_freg();
            }
            if (position == 1) {
                return new Requests_admin_freg();

            }
            if (position == 2) {
                return Messenger_admin_freg.newInstance("msg1","msg2");

            }



            return null;
        }

        @Override
        public int getItemCount() {
            return NUM_ITEMS;
        }

    }


}
