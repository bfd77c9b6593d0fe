/*
 * Reads and writes registration codes in the Firestore collection named by
 * RegCodeDetails.REGCODE_KEY_REGCODE, one document per code with the code as its id. Every method
 * starts an asynchronous Firestore task and returns at once; results reach the caller only through
 * the listener interfaces declared here, either as data or as a numeric error code. Creating
 * generates the code, updating marks it used by a user, checking looks one up, querying lists them
 * all and deleting removes one.
 */
package com.seltaLix.stdachievements.RegCodes;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RegCodePumper {
    /**
     * Serves both creating a code, which passes the saved record, and marking one used, which
     * passes null.
     */
    public interface RegCodeSetListener{
        void onCodeSet(RegCodeDetails details);
        void onError(int errorType);
    }

    public interface OnCodeCheckedListener{
        void onCheckFinisghed(RegCodeDetails details);
        void onError(int errorType);
    }

    public interface RegCodeLoadedListener{
        void onCodesLoaded(List<RegCodeDetails> details);
        void onError(int errorType);
    }

    public interface RegCodeDeleteListener{
        void onCodeDeleted();
        void onError(int errorType);
    }


    /**
     * Replaces any code already on details with a fresh one from genCode before writing; the same
     * details object comes back on success, or 5001 on failure. The user field is not written, so
     * a new document has no used_by.
     */
    public static void setRegCode(final RegCodeDetails details, final RegCodeSetListener listener){
        details.setRegCode(genCode());
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        Map<String, Object> regCodeFields = new HashMap<>();
        regCodeFields.put(RegCodeDetails.REGCODE_KEY_STATE, details.getRegCode_State());
        regCodeFields.put(RegCodeDetails.REGCODE_KEY_GROUP, details.getRegCode_group());
        regCodeFields.put(RegCodeDetails.REGCODE_KEY_TYPE, details.getRegCode_type());


        database.collection(RegCodeDetails.REGCODE_KEY_REGCODE).document(details.getRegCode()).set(regCodeFields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listener.onCodeSet(details);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(5001);
                    }
                });
    }

    /**
     * Marks a code redeemed by setting its state to false and storing the user id; Firestore
     * update fails on a missing document, and that reaches the listener as 5001 like any other
     * failure.
     */
    public static void updateRegCodeState(String regCode, String UID, final RegCodeSetListener listener){
        FirebaseFirestore database = FirebaseFirestore.getInstance();
        Map<String, Object> regCodeFields = new HashMap<>();
        regCodeFields.put(RegCodeDetails.REGCODE_KEY_STATE, false);
        regCodeFields.put(RegCodeDetails.REGCODE_KEY_USER, UID);

        database.collection(RegCodeDetails.REGCODE_KEY_REGCODE).document(regCode).update(regCodeFields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listener.onCodeSet(null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(5001);
                    }
                });
    }

    /**
     * Builds one RegCodeDetails per document in snapshot order, filling every field including
     * used_by, and delivers the whole list at once; an empty collection gives an empty list, and
     * failure reports 5002.
     */
    public static void QueryRegCodes(final RegCodeLoadedListener listener){
        FirebaseFirestore database = FirebaseFirestore.getInstance();
        database.collection(RegCodeDetails.REGCODE_KEY_REGCODE).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<RegCodeDetails> detailsList = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots){
                            RegCodeDetails details = new RegCodeDetails();
                            details.setRegCode(doc.getId());
                            details.setRegCode_group(doc.getString(RegCodeDetails.REGCODE_KEY_GROUP));
                            details.setRegCode_State(doc.getBoolean(RegCodeDetails.REGCODE_KEY_STATE));
                            details.setRegCode_type(doc.getString(RegCodeDetails.REGCODE_KEY_TYPE));
                            details.setUsedBy(doc.getString(RegCodeDetails.REGCODE_KEY_USER));

                            detailsList.add(details);
                        }
                        listener.onCodesLoaded(detailsList);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(5002);
                    }
                });
    }

    /**
     * Failure reports 5002, the same number the query uses.
     */
    public static void DeleteRegCode(String regCode, final RegCodeDeleteListener listener){
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        database.collection(RegCodeDetails.REGCODE_KEY_REGCODE).document(regCode).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        listener.onCodeDeleted();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(5002);
                    }
                });
    }

    public static void CheckRegCode(String regCode, final OnCodeCheckedListener listener){
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        // A missing document still lands in onSuccess: the record then has a null code, state
        // false and null type and group, so callers detect an unknown code by its null code.
        database.collection(RegCodeDetails.REGCODE_KEY_REGCODE).document(regCode).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot doc) {
                        RegCodeDetails details = new RegCodeDetails();
                        details.setRegCode(doc.exists() ? doc.getId() : null);
                        // Boolean.TRUE.equals turns a missing or null state field into false
                        // instead of failing on unboxing.
                        details.setRegCode_State(Boolean.TRUE.equals(doc.getBoolean(RegCodeDetails.REGCODE_KEY_STATE)));
                        details.setRegCode_type(doc.getString(RegCodeDetails.REGCODE_KEY_TYPE));
                        details.setRegCode_group(doc.getString(RegCodeDetails.REGCODE_KEY_GROUP));
                        listener.onCheckFinisghed(details);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A permission refusal is told apart by its message text and reported as
                        // 4002; any other failure is 4001.
                        if (e.getMessage().contains("PERMISSION_DENIED"))
                            listener.onError(4002);
                        else
                            listener.onError(4001);
                    }
                });
    }

    /**
     * Makes a six-character code of four lowercase letters and two digits; e.g. fractions 0.0,
     * 0.5, 0.99, 0.04 give a, n, z, b, and a nextInt result of 27 adds 37, giving anzb37.
     */
    private static String genCode() {
        Random rand = new SecureRandom();
        StringBuilder code = new StringBuilder(4);

        //Alphabet part
        for (int i = 0; i < 4; i++) {
            float randomFraction = rand.nextFloat();
            // nextFloat is below 1, so the product runs from 0 to just under 26 and the cast picks
            // one of the letters a to z.
            code.append((char) ('a' + (int) (randomFraction * 26)));
        }

        //Numeric part
        int randomNum = rand.nextInt(90 - 10) + 10;
        // The number is nextInt(80) plus 10, so 10 to 89, always two digits, keeping the code at
        // six characters.
        code.append(randomNum);
        return code.toString();
    }
}
