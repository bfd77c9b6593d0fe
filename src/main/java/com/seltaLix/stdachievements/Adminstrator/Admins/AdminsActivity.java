/*
 * Shows the administrators in a vertical list after tinting the screen by the signed-in user's
 * account type. It queries nothing itself. It takes the list already held by the shared AdminsList
 * manager and hands that same list object to AdminsListAdapter. The manager must therefore have
 * finished a successful QueryAdminsList first: its list stays null until then, and the adapter's
 * getItemCount would fail.
 */
package com.seltaLix.stdachievements.Adminstrator.Admins;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.List;

public class AdminsActivity extends AppCompatActivity {

    private AdminsList adminsListManager;
    private List<UserDetails> adminlist;
    private RecyclerView recyclerView;
    private AdminsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admins);

        Utilities.coloActivity(AdminsActivity.this,UserProperties.getInstance().getUserDetails().getAccountType());





        //getting admins list manager
       adminsListManager= UserProperties.getInstance().getAdminsManager();

       //getting admins list and adding it to the adapter
       adminlist=adminsListManager.getAdmins_list();

        //adding recycler view
        recyclerView=findViewById(R.id.adminList);
        LinearLayoutManager manager =new LinearLayoutManager(AdminsActivity.this);
        recyclerView.setLayoutManager(manager);
        // Row changes never resize the RecyclerView itself, so it can skip re-measuring its own
        // bounds when items change.
        recyclerView.setHasFixedSize(true);

        //adding adapter
        adapter= new AdminsListAdapter(AdminsActivity.this,adminlist);
       recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }






}
