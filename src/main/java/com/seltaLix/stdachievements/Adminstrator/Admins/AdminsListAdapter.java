/*
 * Binds UserDetails objects to item_admin rows: the picture and name views are given the user's
 * uid, and the description is set directly. The signed-in user's own row is highlighted and has no
 * click action, while every other row opens the messenger for that admin's uid. updateData swaps
 * the list without notifying, so the caller has to trigger a refresh.
 */
package com.seltaLix.stdachievements.Adminstrator.Admins;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Messages.MessangerHelper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.Views.FireTextview;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.List;

public class AdminsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<UserDetails> list;
    /**
     * Read once in the constructor, so a later change of signed-in user is not seen by this
     * adapter.
     */
    private String myUid="";

    public AdminsListAdapter(Context context, List<UserDetails> list) {
        this.context = context;
        this.list = list;


        //getting the user id to highlight the current user in the list
        myUid= UserProperties.getInstance().getUserDetails().getUid();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_admin, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

         // Final so the click listener below can capture this row's user.
         final UserDetails user= list.get(position);

        MyViewHolder h=(MyViewHolder)holder;

        h.adminName.setUid(user.getUid());
        h.ppic.setUid(user.getUid());
        h.adminDesc.setText(user.getAdminDesc());



        //check if it is the same user


            if (myUid.equals(user.getUid())){

                // A recycled holder may still carry another admin's click listener.
                h.v.setOnClickListener(null);
                h.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorHighlight));

            }

            else {

                // Only other admins' rows open a chat; the current user's row gets the highlight.
                h.v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        MessangerHelper.openMessenger(context,user.getUid());


                    }
                });
                // A recycled holder may still carry the highlight from the current user's row, so
                // this branch resets the background.
                h.itemView.setBackgroundColor(Color.TRANSPARENT);
            }




    }

    @Override
    public int getItemCount() {

        return list.size();
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder{


        public FireImage ppic;
        public FireTextview adminName;
        public TextView adminDesc;
        /**
         * Same view as itemView, kept as the target for the row click listener.
         */
        public View v;

        public MyViewHolder(View v) {
            super(v);
            this.v=v;

            ppic=v.findViewById(R.id.ppic);
            adminName=v.findViewById(R.id.adminName);
            adminDesc=v.findViewById(R.id.admin_desc);
        }
    }


    /**
     * Only swaps the reference. Without a following notifyDataSetChanged the RecyclerView keeps
     * showing the old rows, while getItemCount already uses the new size.
     */
    public void  updateData(List<UserDetails> list){

        this.list=list;



    }




}
