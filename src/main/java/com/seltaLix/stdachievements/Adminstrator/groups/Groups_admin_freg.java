/*
 * Admin screen that lists either groups or blocked users in one RecyclerView, chosen by an
 * account-type spinner. Spinner changes, refreshes and saves all lead to queryGroups or
 * queryBlockList, and the results arrive in RenderData or onData, which put the matching adapter
 * on the RecyclerView and switch between the list and an empty-state message. isGroupsQuery
 * records which list is current so onRefresh repeats the right query. The add-group menu item
 * opens GroupEditor_Dialog with this fragment as its data listener, and the hosting activity has
 * to implement OnFragmentInteractionListener.
 */
package com.seltaLix.stdachievements.Adminstrator.groups;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.BlockedList.BlockedListAdapter;
import com.seltaLix.stdachievements.BlockedList.BlockedListPumber;
import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.seltaLix.stdachievements.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Groups_admin_freg.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class Groups_admin_freg extends Fragment implements  SwipeRefreshLayout.OnRefreshListener,
        PopupMenu.OnMenuItemClickListener,
        AdapterView.OnItemSelectedListener,
        GroupDataInterface,
        BlockedListPumber.Listener,
        BlockedListAdapter.UpdateLinster{

/**
 * Positions in the account-type spinner: 0, 1 and 3 list groups while 2 lists blocked users. The
 * level positions are also used by GroupEditor_Dialog to map levels "3" and "4" to and from its
 * own level spinner.
 */
public static final int SPINNER_ACCOUNT_E= 0;
public static final int SPINNER_ACCOUNT_G= 1;
public static final int SPINNER_BLOCKED=   2;
public static final int SPINNER_ACCOUNT_A= 3;
public static final int SPINNER_LEVEL_3 = 0;
public static final int SPINNER_LEVEL_4 = 1;


    private OnFragmentInteractionListener mListener;

/**
 * data holds the last groups list given to RenderData; groupsAdapter and blockedListAdapter take
 * turns as the RecyclerView's adapter.
 */
List<GroupDetails> data;
RecyclerView groupsRecyclerView;
GroupsAdapter groupsAdapter;
private TextView noGroupsText;
    private Spinner acc_spinner;
    private Spinner lvl_spinner;

    private BlockedListAdapter blockedListAdapter;


/**
 * Stays false until the account spinner reports a group position, so a refresh before that queries
 * the blocked list.
 */
private boolean isGroupsQuery=false;

    public Groups_admin_freg() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Keeps this fragment instance, and so its fields, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the add-group action while this fragment is present; the tap is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.actionbar_add_group).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_groups_admin
                , container, false);
        groupsRecyclerView = (RecyclerView) view.findViewById(R.id.groupsRecyclerView);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        groupsRecyclerView.setLayoutManager(mLayoutManager);
        groupsRecyclerView.setHasFixedSize(true);

        data = new ArrayList<>();
        groupsAdapter = new GroupsAdapter(getActivity(), data);
        groupsAdapter.setGroupDataInterface(this);
        groupsRecyclerView.setAdapter(groupsAdapter);

        // Created with a null list; onData supplies the blocked users when they arrive.
        blockedListAdapter=new BlockedListAdapter(getContext(),null);
        blockedListAdapter.setOnUpdateLinster(this);
        acc_spinner=(Spinner)view.findViewById(R.id.spinner_account_type);
        lvl_spinner=(Spinner)view.findViewById(R.id.spinner_level);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.account_type, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        acc_spinner.setAdapter(adapter);
        ArrayAdapter<CharSequence> levelsAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.levels_array, android.R.layout.simple_spinner_item);

        levelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lvl_spinner.setAdapter(levelsAdapter);
        // Both spinners share this fragment as their listener, and onItemSelected tells them apart
        // by view id.
        acc_spinner.setOnItemSelectedListener(this);
        lvl_spinner.setOnItemSelectedListener(this);
        noGroupsText=(TextView)view.findViewById(R.id.noItems);


        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the callback interface, rather
        // than later when onButtonPressed runs.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onRefresh() {
        if(isGroupsQuery)
            queryGroups();
        else
            queryBlockList();


    }



    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        return false;

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the account spinner changes the mode: positions 0, 1 and 3 select groups and 2
        // selects the blocked list. A level change keeps the mode and just re-runs the query,
        // which matters only for groups since the level spinner is hidden in blocked mode. For
        // example choosing account position 2 loads blocked users and hides the level spinner.
        if(parent.getId()==R.id.spinner_account_type){
            if(position==SPINNER_ACCOUNT_E)
                isGroupsQuery=true;
            if(position==SPINNER_ACCOUNT_G)
                isGroupsQuery=true;
            if(position==SPINNER_ACCOUNT_A)
                isGroupsQuery=true;
            if(position==SPINNER_BLOCKED)
                isGroupsQuery=false;

        }
        else if(parent.getId()==R.id.spinner_level){

        }

        if(isGroupsQuery){
            lvl_spinner.setVisibility(View.VISIBLE);

            queryGroups();
        }
        else {
            queryBlockList();
            lvl_spinner.setVisibility(View.GONE);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void queryGroups(){
        // Raw spinner positions, not type or level codes, go to GroupsPumper.QueryGroups, and the
        // answer comes back through RenderData or Error.
        int account_spin_pos=acc_spinner.getSelectedItemPosition();

        int lvl_spin_pos=lvl_spinner.getSelectedItemPosition();


        GroupsPumper.QueryGroups(Groups_admin_freg.this,account_spin_pos,lvl_spin_pos);
    }
    public void queryBlockList(){
        BlockedListPumber.Query(this);

    }


    @Override
    public void GroupSaved() {
        // Re-queries with the current spinner positions so the saved group shows up in the list.
        queryGroups();
    }

    @Override
    public void RenderData(List<GroupDetails> data) {
        this.data = data;
        // Puts the groups adapter back on the RecyclerView, since onData may have replaced it with
        // the blocked-list adapter.
        groupsRecyclerView.setAdapter(groupsAdapter);
        groupsAdapter.updateData(data);
        // An empty result hides the list and shows the no-groups message in its place.
        if(data.size()>0){
            groupsRecyclerView.setVisibility(View.VISIBLE);
            noGroupsText.setVisibility(View.GONE);
        }
        else {
            groupsRecyclerView.setVisibility(View.GONE);
            noGroupsText.setVisibility(View.VISIBLE);
            noGroupsText.setText(R.string.no_groups);


        }

    }


    @Override
    public void RenderData(GroupDetails data) {


    }

    @Override
    public void Error(int errorCode) {
        // The error code is not shown; every failure gives the same short toast.
        Toast.makeText(getContext(),"Error ",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(int errorCode) {
        // The blocked list failed to load; the same toast as for groups.
        Toast.makeText(getContext(),"Error ",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {


        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A new group is opened with is_new true and no group, so the dialog starts blank and has
        // no Delete button; the item still falls through to the superclass.
        if (item.getItemId() == R.id.actionbar_add_group) {
            GroupEditor_Dialog dialog = new GroupEditor_Dialog(getActivity());
            dialog.setGroupDataInterface(Groups_admin_freg.this);
            dialog.createDialog(true, null).show();
        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onData(List<UserDetails> data) {
        // Swaps in the blocked-list adapter, mirroring RenderData for groups, and shows the
        // no-blocked-users message when the list is empty.
        groupsRecyclerView.setAdapter(blockedListAdapter);
        blockedListAdapter.updateData(data);
        if ( data.size() > 0 ) {
            groupsRecyclerView.setVisibility(View.VISIBLE);
            noGroupsText.setVisibility(View.GONE);
        } else {
            groupsRecyclerView.setVisibility(View.GONE);
            noGroupsText.setVisibility(View.VISIBLE);
            noGroupsText.setText(R.string.no_blocked_users);
        }

    }

    @Override
    public void onUdate() {
        // A change made from the blocked-list adapter refreshes whichever list is currently shown.
        onRefresh();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
