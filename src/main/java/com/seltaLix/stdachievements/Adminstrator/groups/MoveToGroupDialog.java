/*
 * Builds a dialog that moves the user identified by uid either into a chosen group or into the
 * admins. An account-type spinner drives it: for positions other than 2 it queries the groups,
 * filters them to the chosen type and fills a second spinner, while position 2 hides that spinner
 * and shows an unavailable note. The Move button then calls AccountHelper.moveToAdmins for
 * position 2, or AccountHelper.moveToGroup with the selected group's id and type, and on success
 * reports to the listener given through setOnSetListener.
 */
package com.seltaLix.stdachievements.Adminstrator.groups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.seltaLix.stdachievements.AccountSettings.AccountHelper;
import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.seltaLix.stdachievements.R;

import java.util.ArrayList;
import java.util.List;

public class MoveToGroupDialog {
    private Activity activity;
    private String uid;

    /**
     * Filtered groups for the current account type, written by the query callback and read by the
     * Move button; it lines up index for index with the group spinner's entries.
     */
    private List<GroupDetails> groupDetails;

    private AccountHelper.OnUpdateListener setListener;
    /**
     * context has to be an Activity, since it is cast for the layout inflater and also used for
     * the adapters and toasts.
     */
    public MoveToGroupDialog(Context context, String uid) {
        activity=(Activity)context;
        this.uid=uid;
    }

    public AlertDialog createDialog() {

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.move_to_group, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.move_to_group)
                .setView(view)
                .setIcon(R.drawable.group_white);

        final Spinner account_type_spinner=(Spinner)view.findViewById(R.id.spinner_account_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.account_type2, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        account_type_spinner.setAdapter(adapter);
        final Spinner spinner_groups=(Spinner)view.findViewById(R.id.spinner_groups);
        final TextView unavilableText=(TextView)view.findViewById(R.id.unavaliable);
         unavilableText.setVisibility(View.GONE);

        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.loading);

        account_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Position 2 needs no group list, so the group spinner is hidden and the
                // unavailable note shown; other positions show a progress bar until the query
                // answers.
                if(position !=2) {
                    unavilableText.setVisibility(View.GONE);
                    spinner_groups.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Each selection issues a fresh query. Its callback filters by the position
                    // captured when it was made, and a reply for an earlier selection is dropped.
                    GroupsPumper.QueryGroups(new GroupDataInterface() {
                        @Override
                        public void RenderData(List<GroupDetails> data) {
                            if (account_type_spinner.getSelectedItemPosition() != position) return;
                            groupDetails = filter(data, position);
                            // ArrayAdapter labels each GroupDetails with its toString(), so the
                            // spinner text comes from that method.
                            ArrayAdapter<GroupDetails> adapter = new ArrayAdapter<>(activity,
                                    android.R.layout.simple_spinner_item, groupDetails);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_groups.setAdapter(adapter);
                            spinner_groups.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void RenderData(GroupDetails data) {

                        }

                        @Override
                        public void Error(int errorCode) {
                            if (account_type_spinner.getSelectedItemPosition() != position) return;
                            // On failure the progress bar gives way to the group spinner, which
                            // keeps whatever adapter it had before.
                            spinner_groups.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void GroupSaved() {

                        }
                    });
                }else{
                    spinner_groups.setVisibility(View.GONE);
                    unavilableText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        builder.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Position 2 moves the user to the admins without looking at the group spinner or
                // groupDetails.
                if(account_type_spinner.getSelectedItemPosition()==2){
                    AccountHelper.moveToAdmins(uid, new AccountHelper.OnUpdateListener() {
                        @Override
                        public void onUpdate() {
                            // setOnSetListener has to be called before a move succeeds, otherwise
                            // this call throws NullPointerException.
                            setListener.onUpdate();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // Both move paths show the same fixed error toast and do not notify
                            // setListener.
                            Toast.makeText(activity,"حدث خطأ اثناء نقل العضو.",Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                else {
                    // getSelectedItemPosition returns -1 when nothing is selected, which the
                    // bounds check below catches.
                    int selected = spinner_groups.getSelectedItemPosition();
                    // No group loaded or selected yet
                    if (groupDetails == null || selected < 0 || selected >= groupDetails.size())
                        return;

                    String gid = groupDetails.get(selected).getgId();
                    String gType = groupDetails.get(selected).getgType();

                    // Only the id and type are copied into the new GroupDetails, and that is all
                    // the move call receives.
                    GroupDetails newGroup = new GroupDetails();
                    newGroup.setgId(gid);
                    newGroup.setgType(gType);
                    AccountHelper.moveToGroup(uid, newGroup, new AccountHelper.OnUpdateListener() {
                        @Override
                        public void onUpdate() {
                            setListener.onUpdate();
                        }

                        @Override
                        public void onError(int errorCode) {

                            Toast.makeText(activity,"حدث خطأ اثناء نقل العضو.",Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        // Returned unshown, so the caller shows it.
        return builder.create();
    }

    /**
     * Keeps only groups whose type code matches the position: 0 keeps "E", 1 keeps "G" and 2 keeps
     * "A", and any other position yields an empty list. For example data with types E, G, E
     * filtered at position 0 gives the two "E" groups in their original order.
     */
    private List<GroupDetails> filter(List<GroupDetails> data, int account_type) {
        List<GroupDetails> filterdList=new ArrayList<>();
        if(account_type==0)
            for(GroupDetails group:data)
                if(group.getgType().equals("E"))
                    filterdList.add(group);
        if(account_type==1)
            for(GroupDetails group:data)
                if(group.getgType().equals("G"))
                    filterdList.add(group);
        if(account_type==2)
            for(GroupDetails group:data)
                if(group.getgType().equals("A"))
                    filterdList.add(group);



        return filterdList;
    }

    /**
     * The listener is called after a successful move to either a group or the admins.
     */
    public void setOnSetListener(AccountHelper.OnUpdateListener listener){
        this.setListener=listener;
    }
}
