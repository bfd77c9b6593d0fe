/*
 * Builds the dialog where a new registration code is set up and saved. Picking an account type in
 * the first spinner either loads the groups from GroupsPumper and keeps those of the matching type
 * in the second spinner, or, for the third entry, hides the group choice. Pressing create fills a
 * RegCodeDetails from those choices, hands it to RegCodePumper.setRegCode, and passes the saved
 * record to the listener given through setOnSetListener.
 */
package com.seltaLix.stdachievements.RegCodes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.seltaLix.stdachievements.R;

import java.util.ArrayList;
import java.util.List;

public class RegCodeDialog {
    private Activity activity;
    /**
     * The filtered groups behind the group spinner, so a spinner position indexes straight into
     * this list; null until the first query reply arrives.
     */
    private List<GroupDetails> groupDetails;
    private RegCodePumper.RegCodeSetListener setListener;

    /**
     * The context must be an Activity, since the cast fails otherwise and the activity supplies
     * the layout inflater.
     */
    protected RegCodeDialog(Context context) {
        this.activity = (Activity) context;
    }

    public AlertDialog createDialog() {
        View newView = activity.getLayoutInflater().inflate(R.layout.reg_codes_dialog_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.new_reg_code)
                .setView(newView)
                .setIcon(R.drawable.regcode_icon);

        final Spinner spinner_account_type = newView.findViewById(R.id.spinner_account_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.account_type2, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_account_type.setAdapter(adapter);

        final Spinner spinner_groups = newView.findViewById(R.id.spinner_groups);
        // Shown in place of the group spinner when the third account type is chosen, as that type
        // gets a fixed group on create.
        final TextView unavilableText = newView.findViewById(R.id.unavaliable);
        unavilableText.setVisibility(View.GONE);
        final ProgressBar progressBar = newView.findViewById(R.id.loading);

        spinner_account_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // Entries 0 and 1 reload the groups on every selection; filter keeps type E for 0
                // and G for 1. The spinner stays hidden while loading, so the create check below
                // rejects a press made before the reply.
                if (position != 2) {
                    unavilableText.setVisibility(View.GONE);
                    spinner_groups.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    GroupsPumper.QueryGroups(new GroupDataInterface() {
                        @Override
                        public void RenderData(List<GroupDetails> data) {
                            groupDetails = filter(data, position);
                            ArrayAdapter groupsAdapter = new ArrayAdapter<GroupDetails>(activity,
                                    android.R.layout.simple_spinner_item, groupDetails);
                            groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_groups.setAdapter(groupsAdapter);
                            spinner_groups.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void RenderData(GroupDetails data) {

                        }

                        @Override
                        public void GroupSaved() {

                        }

                        @Override
                        public void Error(int error) {
                            // On a failed query the spinner returns with whatever adapter it held
                            // before, and the progress bar is hidden so it does not spin on.
                            spinner_groups.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // groupDetails keeps its previous value here, but the create handler tests the
                    // account position first, so it is not read for this type.
                    spinner_groups.setVisibility(View.GONE);
                    unavilableText.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegCodeDetails details = new RegCodeDetails();
                // Third account type: the record gets type A and a fixed group id string instead
                // of one taken from the group list.
                if (spinner_account_type.getSelectedItemPosition() == 2) {
                    details.setRegCode_type("A");
                    details.setRegCode_group("ADMINS-GROUP-ID");

                } else if (groupDetails == null || spinner_groups.getVisibility() != View.VISIBLE
                        || spinner_groups.getSelectedItemPosition() < 0) {
                    // The groups are still loading, or none matches the account type.
                    Toast.makeText(activity, R.string.no_groups, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The position is valid here because the guard above ruled out a hidden
                    // spinner and a negative position; e.g. position 1 reads the second filtered
                    // group for both its id and its type.
                    details.setRegCode_group(groupDetails.get(spinner_groups.getSelectedItemPosition()).getgId());
                    details.setRegCode_type(groupDetails.get(spinner_groups.getSelectedItemPosition()).getgType());
                }
                // New codes start as unused; the code string itself is generated inside
                // setRegCode.
                details.setRegCode_State(true);

                RegCodePumper.setRegCode(details, new RegCodePumper.RegCodeSetListener() {
                    @Override
                    public void onCodeSet(RegCodeDetails details) {
                        // Forwards the record, now carrying its generated code, to the caller's
                        // listener.
                        setListener.onCodeSet(details);
                    }

                    @Override
                    public void onError(int error) {
                        Toast.makeText(activity, "حدث خطأ اثناء انشاء كود تسجيل، حاول مرة أخرى او تواصل مع المطور.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    // Keeps only the groups whose type matches the selected account type
    private List<GroupDetails> filter(List<GroupDetails> inputList, int filterType) {
        // E.g. filterType 1 over groups typed E, G, G returns the two G groups in their original
        // order; a filterType other than 0, 1 or 2, or an empty input, returns an empty list.
        List<GroupDetails> filteredList = new ArrayList<>();
        if (filterType == 0) {
            for (GroupDetails group : inputList){
                if (group.getgType().equals("E"))
                    filteredList.add(group);
            }
        }
        if (filterType == 1) {
            for (GroupDetails group : inputList){
                if (group.getgType().equals("G"))
                    filteredList.add(group);
            }
        }
        if (filterType == 2) {
            for (GroupDetails group : inputList){
                if (group.getgType().equals("A"))
                    filteredList.add(group);
            }
        }
        return filteredList;
    }

    /**
     * Must be called before create is pressed, since the save callback forwards to this listener
     * without a null check.
     */
    public void setOnSetListener(RegCodePumper.RegCodeSetListener listener) {
        this.setListener = listener;
    }
}
