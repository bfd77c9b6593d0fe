/*
 * Keeps the admins loaded from the Firestore users collection, those whose account_type equals
 * "A", mapped into UserDetails objects. QueryAdminsList fetches them once and reports through
 * AdminsListListerner. On success it replaces the whole list and calls onReady; on failure it
 * calls onError with 77 and keeps the previous list. isAdmin and getAdmins_list read that list,
 * which is null until the first success.
 */
package com.seltaLix.stdachievements.Adminstrator.Admins;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class AdminsList {

    /**
     * Replaced by a new object on every successful query, so anyone who kept the old reference,
     * such as an adapter, keeps seeing the old admins.
     */
    private List<UserDetails> admins_list;

    public List<UserDetails> getAdmins_list() {
        return admins_list;
    }

    public  interface AdminsListListerner{
        void onReady();
        void onError(int i);
    }


    /**
     * Linear scan comparing the given uid with each admin's document id; for example, with admins
     * [a1, a2], isAdmin("a2") returns true on the second check.
     */
    public boolean isAdmin(String uid){

        for (UserDetails admin:admins_list){

            if (admin.getUid().equals(uid))
                return true;


        }



        return false;
    }


    public void QueryAdminsList(final AdminsListListerner listerner){

        final FirebaseFirestore db =FirebaseFirestore.getInstance();

        db.collection("users")
                .whereEqualTo("account_type", "A")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        admins_list= new ArrayList<>();

                        for (DocumentSnapshot snapshot:queryDocumentSnapshots){

                            UserDetails admin=new UserDetails();

                            admin.setUid(snapshot.getId());
                            admin.setName(snapshot.getString("name"));
                            admin.setPhone(snapshot.getString("phone_num"));
                            admin.setAdminDesc(snapshot.getString("admin_desc"));
                            admin.setAccountType(snapshot.getString("account_type"));

                            admins_list.add(admin);

                        }

                        listerner.onReady();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listerner.onError(77);
                    }
                });


    }

    public AdminsList getManager(){

        return this;
    }



}
