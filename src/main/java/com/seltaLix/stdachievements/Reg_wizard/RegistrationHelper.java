/*
 * Creates a Firebase Authentication account and stores the user's profile data for the
 * registration screen, reporting each outcome to its host through RegistrationInterface.
 * RegisterNewUser chains three asynchronous steps: create the account, set its display name, then
 * hand a data map to UserMan. UserMan's answer arrives in userinfoState under request code 12 and
 * is turned into a RegistrationTaskFinished call. A deprecated checkRegCode reads one code
 * document from Firestore and reports a REG_CODE_STATE value through RegCodeChecked.
 */
package com.seltaLix.stdachievements.Reg_wizard;

import android.app.Activity;
import android.content.Context;

import com.seltaLix.stdachievements.backend.UserInterface;
import com.seltaLix.stdachievements.backend.UserMan;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class RegistrationHelper implements UserInterface {
    //usermanager, helper var to create, delete , update
    private UserMan userMan ;
    //task state.
    public static final int REG_STATE_SUCCESS = 1 ;
    /**
     * Values passed to RegistrationTaskFinished: SUCCESS (1) once the profile data is stored,
     * EXISTED (2) when the e-mail already has an account, ERROR (3) for any other failure.
     */
    public static final int REG_STATE_EXISTED = 2 ;
    public static final int REG_STATE_ERROR = 3 ;


    /**
     * Values checkRegCode passes to RegCodeChecked: INVALID when no document exists, OKAY when
     * state is false or missing, USED when it is true, FAIELD when the read itself fails.
     */
    public static final int REG_CODE_STATE_INVALID = 0 ;
    public static final int REG_CODE_STATE_OKAY = 1 ;
    public static final int REG_CODE_STATE_USED = 11 ;
    public static final int REG_CODE_STATE_FAIELD = 13 ;


    private Context context ;

    private RegistrationInterface registrationInterface ;

    //FirebaseVar
    private FirebaseAuth auth ;
    private FirebaseFirestore db ;


    public RegistrationHelper(Context context){
        // The context has to implement RegistrationInterface or this cast throws
        // ClassCastException; RegisterNewUser also casts it to Activity.
        this.registrationInterface = (RegistrationInterface)context ;
        this.context = context ;
        this.auth = FirebaseAuth.getInstance();
        this.db = FirebaseFirestore.getInstance();
        // Passing this makes UserMan report its results to userinfoState.
        this.userMan = new UserMan(context, this);
    }

    @Deprecated
    public void checkRegCode(String regCode){
        this.db.collection("reg_codes")
                .document(regCode)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Boolean.TRUE.equals turns a missing or null state field into false, so
                        // such a code counts as unused.
                        boolean state = Boolean.TRUE.equals(documentSnapshot.getBoolean("state"));
                        String regCodeType = documentSnapshot.getString("type");
                        String regCodeGroup = documentSnapshot.getString("group");
                        // The fields are read before the existence check but only used when the
                        // document exists.
                        if (documentSnapshot.exists()){
                            //reg code founded
                            if (!state){
                                //reg code is not used
                                //return regcodestate_okay and the type of the reg code user had provided
                                registrationInterface.RegCodeChecked(REG_CODE_STATE_OKAY, regCodeType ,regCodeGroup);
                            }else{
                                //reg code is used
                                registrationInterface.RegCodeChecked(REG_CODE_STATE_USED, null, null);
                            }

                        }else{
                            //the required reg code is not exists
                            registrationInterface.RegCodeChecked(REG_CODE_STATE_INVALID, null, null);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                //the lookup failed
                registrationInterface.RegCodeChecked(REG_CODE_STATE_FAIELD, null, null);
            }
        });
    }

    public void RegisterNewUser(final String email, final String password , final String name , final String phone,final String account_type , final String g_id) {

        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (!task.isSuccessful()) {
                            //error found; an e-mail that has an account already has its own state
                            registrationInterface.RegistrationTaskFinished(
                                    task.getException() instanceof FirebaseAuthUserCollisionException
                                            ? REG_STATE_EXISTED : REG_STATE_ERROR);

                        } else {
                            //user created (success)
                            //add name field to the user auth profile
                            task.getResult().getUser()
                                    .updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            // If setting the name fails, the auth account stays
                                            // created but the host still receives REG_STATE_ERROR.
                                            if (task.isSuccessful()) {
                                                //add name and phone number to user dataset in firestore
                                                Map<String, Object> user_data = new HashMap<>();
                                                user_data.put("name", name);
                                                user_data.put("phone_num", phone);
                                                user_data.put("account_type", account_type);
                                                user_data.put("g_id", g_id);
                                                // The server fills created_at with its own time when
                                                // the write is applied. The request code 12 given to
                                                // setUserData below is what userinfoState matches to
                                                // recognise this registration's answer.
                                                user_data.put("created_at", FieldValue.serverTimestamp());

                                                //set user data
                                                userMan.setUserData(user_data, 12);

                                            } else {
                                                //error occured
                                                registrationInterface.RegistrationTaskFinished(REG_STATE_ERROR);
                                        }

                                }
                            });


                    }

                }
            });

    }

    @Override
    public void userinfoState(int state, int requestCode) {
        //request code 12 is the user details set during registration
        if (requestCode == 12){
            // Any other state from UserMan maps to REG_STATE_ERROR; answers carrying other request
            // codes are ignored here.
            if (state == UserMan.USERINFO_STATE_SUCCESS){
                registrationInterface.RegistrationTaskFinished(REG_STATE_SUCCESS);

            }else{
                registrationInterface.RegistrationTaskFinished(REG_STATE_ERROR);

            }
        }
    }
}
