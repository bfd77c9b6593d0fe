/*
 * Builds the add-or-edit dialog for a group: createDialog inflates a form, prefills its text
 * fields and two spinners from an existing group when editing, and on Save packs the form into a
 * fresh GroupDetails that goes to GroupsPumper.SetGroup. When editing, a Delete button opens a
 * second confirmation dialog that calls GroupsPumper.DeleteGroup with the group's id. Both calls
 * report through the GroupDataInterface, which has to be given with setGroupDataInterface before a
 * button is pressed. Level positions are shared with Groups_admin_freg through its SPINNER_LEVEL
 * constants.
 */
package com.seltaLix.stdachievements.Adminstrator.groups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.seltaLix.stdachievements.R;

public class GroupEditor_Dialog {
    private Activity activity;

    private GroupDataInterface groupDataInterface;

    /**
     * The context is cast to Activity because the dialog needs its layout inflater, so passing any
     * other kind of Context throws ClassCastException.
     */
    protected GroupEditor_Dialog(Context context){
        activity=(Activity)context;
    }
    /**
     * is_new picks the title and whether a Delete button is added; group supplies the prefilled
     * values and the id kept on save, and may be null for a new group.
     */
    public AlertDialog createDialog(boolean is_new, final GroupDetails group) {

         LayoutInflater inflater=activity.getLayoutInflater();
        final View view=inflater.inflate(R.layout.group_editor_dialog_view,null);

        final int title;
        if(is_new)
            title=R.string.new_group;
        else
            title=R.string.edit_group;

        // AlertDialog.Builder keeps one label and listener per button slot, so the positive and
        // negative buttons set here are overridden by the Save and Cancel buttons set further
        // down.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Replaced by the save button below
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(R.drawable.mygroup);
        builder.create();

        final EditText gName=view.findViewById(R.id.groupNameEditText);
        final EditText gDesc=view.findViewById(R.id.groupDescEditText);
        final Spinner lvl=(Spinner)view.findViewById(R.id.groupLvlspinner);
        final Spinner account_type=(Spinner)view.findViewById(R.id.groupTypeSpinner);
        final EditText gWhatsappLink=view.findViewById(R.id.groupWhatsappLink);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.account_type_group_editor, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> levelsAdapter = ArrayAdapter.createFromResource(activity,
                R.array.levels_array, android.R.layout.simple_spinner_item);

        levelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lvl.setAdapter(levelsAdapter);
        account_type.setAdapter(adapter);

        // Spinner positions start at 0, so a level other than "3" or "4", or a type other than "E"
        // or "G", leaves the first entry selected; for example a group with level "4" and type "G"
        // selects SPINNER_LEVEL_4 (1) and account position 1.
        if(!is_new&&group!=null){
            gName.setText(group.getgName());
            gDesc.setText(group.getgDesc());
            gWhatsappLink.setText(group.getgWhatsappLink());
            if(group.getgLvl().equals("3"))
                lvl.setSelection(Groups_admin_freg.SPINNER_LEVEL_3);
            if(group.getgLvl().equals("4"))
                lvl.setSelection(Groups_admin_freg.SPINNER_LEVEL_4);
            if(group.getgType().equals("E"))
                account_type.setSelection(0);
            if(group.getgType().equals("G"))
                account_type.setSelection(1);

        }

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                GroupDetails groupDetails=new GroupDetails();
                // Copying the id makes the save apply to the existing group, while a new group
                // (null) is saved without an id.
                if(group!=null)
                    groupDetails.setgId(group.getgId());

                // Blank name and description fall back to localized placeholder text, whereas a
                // blank link is stored as null.
                if(gName.getText() != null && gName.getText().length() > 0)
                    groupDetails.setgName(gName.getText().toString());
                else
                    groupDetails.setgName(activity.getResources().getString(R.string.untitled_group));

                if(gDesc.getText()!=null&&gDesc.getText().length()>0)
                    groupDetails.setgDesc(gDesc.getText().toString());
                else
                    groupDetails.setgDesc(activity.getResources().getString(R.string.undesc));

                if (gWhatsappLink.getText() != null && gWhatsappLink.getText().length() > 0)
                    groupDetails.setgWhatsappLink(gWhatsappLink.getText().toString());
                else
                    groupDetails.setgWhatsappLink(null);

                // Positions map back to the codes used when prefilling: 0 gives "E" and 1 gives
                // "G", SPINNER_LEVEL_3 gives "3" and SPINNER_LEVEL_4 gives "4"; any other position
                // leaves that field unset on the new object.
                if(account_type.getSelectedItemPosition()==0)
                    groupDetails.setgType("E");
                if(account_type.getSelectedItemPosition()==1)
                    groupDetails.setgType("G");

                if(lvl.getSelectedItemPosition()==Groups_admin_freg.SPINNER_LEVEL_3)
                    groupDetails.setgLvl("3");
                if(lvl.getSelectedItemPosition()==Groups_admin_freg.SPINNER_LEVEL_4)
                    groupDetails.setgLvl("4");

                GroupsPumper.SetGroup(groupDetails,groupDataInterface);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        // Only an existing group gets the Delete button, and its handler asks for confirmation in
        // a separate dialog before deleting by the group's id.
        if(!is_new)
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.deletegroup)
                        .setMessage(R.string.del_group_alert)
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                GroupsPumper.DeleteGroup(group.getgId(), groupDataInterface);
                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
           }
        });



        // The dialog is returned unshown, so callers call show() on it.
        return builder.create();
    }

    public void setGroupDataInterface(GroupDataInterface groupDataInterface) {
        this.groupDataInterface = groupDataInterface;
    }
}
