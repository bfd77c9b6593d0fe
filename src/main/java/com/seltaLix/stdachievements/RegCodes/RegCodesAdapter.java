/*
 * Shows registration codes in a RecyclerView and offers copy, share and delete on each row. The
 * adapter keeps the list it was given rather than a copy, so add and a confirmed delete change the
 * caller's list too and then rebind every row. Binding colours a row by whether the code is
 * unused, asks GroupsPumper for the group name in the background and maps the type letter to a
 * label; tapping a row opens a popup menu whose delete goes through RegCodePumper.DeleteRegCode.
 */
package com.seltaLix.stdachievements.RegCodes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireTextview;

import java.util.List;

public class RegCodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<RegCodeDetails> list;
    private Context context;

    public RegCodesAdapter(Context context, List<RegCodeDetails> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Holds the four views of one code_item row; username is a FireTextview, given a string
     * resource for unused codes and the stored user id for used ones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView regcode;
        public FireTextview username;
        public TextView regcode_group;
        public TextView regcode_type;
        public ViewHolder(View v){
            super(v);
            this.regcode = v.findViewById(R.id.regcode_view);
            regcode_type= v.findViewById(R.id.regcode_type);
            this.regcode_group = v.findViewById(R.id.regcode_group);
            username = v.findViewById(R.id.username);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.code_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;
        final RegCodeDetails data = list.get(position);

        viewHolder.regcode.setText(data.getRegCode());

        // An unused code gets the available colour and a fixed label; a used one gets the used
        // colour and its stored user id.
        if (data.getRegCode_State()) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.availableColor));
            viewHolder.username.setText(R.string.unused_regcode);
        }
        else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.usedColor));
            viewHolder.username.setUid(data.getUsedBy());
        }

        // Set first so a recycled holder does not keep the previous row's group name while the
        // lookup runs.
        viewHolder.regcode_group.setText(R.string.loading);
        if (data.getRegCode_group() != null) {
            GroupsPumper.GetGroupDetails(data.getRegCode_group(), new GroupDataInterface() {
                @Override
                public void RenderData(List<GroupDetails> data) {
                }

                @Override
                public void RenderData(GroupDetails data) {
                    // A holder recycled for another row before the reply came keeps that row's name.
                    if (viewHolder.getAdapterPosition() == position)
                        viewHolder.regcode_group.setText(data.getgName());
                }

                @Override
                public void GroupSaved() {
                }
                @Override
                public void Error(int error) {
                    // The same position check keeps a late failure from labelling a row that now
                    // shows another code.
                    if (viewHolder.getAdapterPosition() == position)
                        viewHolder.regcode_group.setText(R.string.unkown);
                }
            });
        }
        else {
            // A code without a group id skips the lookup and shows the unknown label at once.
            viewHolder.regcode_group.setText(R.string.unkown);
        }

        int typeLabel;
        // The letters match those written when codes are created: A, E and G each have a label,
        // and any other letter falls back to unknown.
        switch (data.getRegCode_type()){
            case "A":
                typeLabel= R.string.account_type_A;
                break;
            case "E":
                typeLabel= R.string.account_type_E;
                break;
            case "G":
                typeLabel= R.string.account_type_G;
                break;
            default:
                typeLabel = R.string.unkown;
                break;
        }
        viewHolder.regcode_type.setText(typeLabel);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the row, and the data captured at bind time decides
                // which code each action works on.
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.itemView);
                popupMenu.inflate(R.menu.reg_code_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        // Copying puts the plain code string on the clipboard under a fixed label
                        // and confirms with a toast.
                        if (item.getItemId() == R.id.menu_copy){
                            // Gets a handle to the clipboard service.
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                            // Creates a new text clip to put on the clipboard
                            ClipData clip = ClipData.newPlainText("كود التسجيل", data.getRegCode());

                            // Set the clipboard's primary clip.
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, "تم نسخ كود التسجيل إلى الحافظة", Toast.LENGTH_SHORT).show();
                        }

                        // Sharing wraps the code in a fixed sentence and sends it through the
                        // system chooser, so the user picks the target app.
                        if (item.getItemId() == R.id.menu_share){
                            String regCodeTitle = "هذا هو كود التسجيل الخاص بك فى ملف انجاز الطالب : "
                                    + data.getRegCode();
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Subject Here");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, regCodeTitle);
                            context.startActivity(Intent.createChooser(sharingIntent,context.getResources().getString(R.string.share_using)));
                        }


                        if (item.getItemId() == R.id.menu_delete){

                            // The row disappears only after Firestore confirms the delete; on
                            // failure the list stays as it was and a toast is shown.
                            RegCodePumper.DeleteRegCode(data.getRegCode(), new RegCodePumper.RegCodeDeleteListener() {
                                @Override
                                public void onCodeDeleted() {
                                    // Removed by item, since earlier deletes may have moved it.
                                    list.remove(data);
                                    // Every row is rebound afterwards, which also refreshes the
                                    // positions the group lookups compare against.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(int errorType) {
                                    Toast.makeText(context, "حدث خطأ اثناء حذف الكود", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Returning false leaves the click unmarked as consumed; the chosen branch
                        // has already done its work.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to the end of the shared list, so a new code shows as the last row.
     */
    public void add(RegCodeDetails item){
        list.add(item);
        notifyDataSetChanged();
    }
}
