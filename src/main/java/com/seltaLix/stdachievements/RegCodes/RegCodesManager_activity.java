/*
 * Lists registration codes in a RecyclerView, filtered by a spinner choice, and lets the user add
 * new codes through a dialog. onCreate builds the spinner, an empty adapter and a loading dialog.
 * Once onStart confirms a connection, the spinner's listener stores the chosen position in filter
 * and asks RegCodePumper to query codes, which answer through onCodesLoaded or onError.
 * onCodesLoaded runs the result through filter() and swaps in a new adapter. Both loading and
 * adding codes end with updateViews, which picks between the empty-state frame and the list.
 */
package com.seltaLix.stdachievements.RegCodes;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class RegCodesManager_activity extends AppCompatActivity implements RegCodePumper.RegCodeLoadedListener, AdapterView.OnItemSelectedListener {

    private RecyclerView recyclerView;
    //data objects
    private RegCodesAdapter regCodeAdapter;
    private List<RegCodeDetails> codeList;
    /**
     * Spinner position read by filter(): 0 keeps codes whose state is true, 1 keeps those whose
     * state is false, and any other value keeps all of them.
     */
    private int filter;
    /**
     * Recreated each time the add menu item is picked, so it only ever refers to the latest add
     * dialog.
     */
    private RegCodeDialog regCodeDialog ;
    private Spinner spinner ;
    private LoadingDialog loadingDialog ;
    /**
     * Frame shown in place of the list when codeList is empty.
     */
    private FrameLayout noItems ;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so its view inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_codes_manager);
        FirebaseAnalytics.getInstance(this);

        loadingDialog = new LoadingDialog(this);
        // Stays up until the first query answers; onCodesLoaded and onError both dismiss it.
        loadingDialog.show();

        //init the noItems frame
        this.noItems = findViewById(R.id.noItems);

        //init Spinner
        spinner = findViewById(R.id.spinner_codes_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.
                createFromResource(this, R.array.codes_mode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.codes_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An empty list until the codes load, so a code added before then is listed too.
        codeList = new ArrayList<>();
        regCodeAdapter = new RegCodesAdapter(this, codeList);
        recyclerView.setAdapter(regCodeAdapter);

        // Preselects position 2, the unfiltered view in filter(), matching the filter = 2 default
        // set once a connection is confirmed.
        spinner.setSelection(2);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The querying listener is installed only after the connection check passes, replacing the
        // empty listener set in onCreate; while disconnected, spinner selections start no query.
        new DisconnectedDialog(this).CheckConnection(new DisconnectedDialog.onConnectedListener() {
            @Override
            public void onConnected() {
                filter = 2;

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (!loadingDialog.isShowing()) loadingDialog.show();

                        // Stored before the query starts so onCodesLoaded filters the result by
                        // the position picked here.
                        filter = position ;
                        RegCodePumper.QueryRegCodes(RegCodesManager_activity.this);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reg_codes_manager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add) {
            this.regCodeDialog = new RegCodeDialog(this);
            this.regCodeDialog.setOnSetListener(new RegCodePumper.RegCodeSetListener() {
                @Override
                public void onCodeSet(RegCodeDetails codeDetails) {
                    // The new code is appended to whatever list the adapter currently shows, and
                    // updateViews then hides the empty-state frame if this was the first item.
                    RegCodesManager_activity.this.codeList.add(codeDetails);
                    RegCodesManager_activity.this.regCodeAdapter.notifyDataSetChanged();
                    updateViews();
                }

                @Override
                public void onError(int errorcode) {

                }
            });
            this.regCodeDialog.createDialog().show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCodesLoaded(List<RegCodeDetails> regCodes) {
        // The filtered list becomes codeList, so codes added later through the dialog are appended
        // to this list.
        this.codeList = filter(regCodes);

        // A fresh adapter is built because codeList now refers to a different list object than the
        // one the old adapter holds.
        this.regCodeAdapter = new RegCodesAdapter(this, this.codeList);
        recyclerView.setAdapter(this.regCodeAdapter);
        this.regCodeAdapter.notifyDataSetChanged();
        updateViews();
        loadingDialog.dismiss();
    }

    @Override
    public void onError(int errorcode) {
        loadingDialog.dismiss();
        // The loading dialog is dismissed first so the screen is usable again, then the raw
        // numeric error code is shown.
        Toast.makeText(RegCodesManager_activity.this, "error code" + errorcode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds a new list for filters 0 and 1; for example codes with states true, false, true give
     * two entries under filter 0 and one under filter 1. Any other filter value returns the passed
     * list itself rather than a copy.
     */
    private List<RegCodeDetails> filter(List<RegCodeDetails> regCodes){
        List<RegCodeDetails> filteredList = new ArrayList<>();
        if (this.filter == 0){
            //return the codes whose state is set
            for (RegCodeDetails code: regCodes){
                if (code.getRegCode_State()){
                    filteredList.add(code);
                }
            }
            return filteredList;

        }else if (this.filter == 1){
            //return the codes whose state is not set
            for (RegCodeDetails code: regCodes){
                if (!code.getRegCode_State()){
                    filteredList.add(code);
                }
            }
            return filteredList;

        }

        //any other filter returns the whole list
        return regCodes;
    }

    /**
     * Called after every change to codeList so that the empty-state frame and the list are never
     * both visible.
     */
    private void updateViews(){
        if (this.codeList.size() > 0){
            this.noItems.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }else {
            this.noItems.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
    }
}
