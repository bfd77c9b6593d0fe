/*
 * Keeps one Firestore document per user in the "tokens" collection, keyed by uid, holding this
 * device's Firebase instance token. createToken fetches the token asynchronously and writes it
 * together with server timestamps, and removeToken deletes the document. A null uid makes either
 * call do nothing.
 */
package com.seltaLix.stdachievements.backend;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class TokenPumper {

    public static final String TOKEN_KEY = "tokens";
    public static final String TOKEN_KEY_TOKEN = "token";
    public static final String TOKEN_KEY_CREATEDAT = "created_at";
    public static final String TOKEN_KEY_LASTSEEN = "last_seen";

    public static void createToken(final String uid){
        if(uid!=null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    //=============================
                    //  Create tokenId on Firestore
                    //=============================
                    //Get Token
                    if (!task.isSuccessful()) {
                        // A failed token fetch writes nothing and reports no error to the caller.
                        return;
                    }
                    String token = task.getResult().getToken();

                    //Store token ID on firestore
                    Map<String, Object> tokenDataMap = new HashMap<>();
                    tokenDataMap.put(TOKEN_KEY_TOKEN, token);
                    // set replaces the whole document, so created_at and last_seen are both reset
                    // to the server time on every call, and a second device signing in with the
                    // same uid overwrites the first device's token.
                    tokenDataMap.put(TOKEN_KEY_CREATEDAT, FieldValue.serverTimestamp());
                    tokenDataMap.put(TOKEN_KEY_LASTSEEN, FieldValue.serverTimestamp());

                    FirebaseFirestore.getInstance().collection(TOKEN_KEY).document(uid).set(tokenDataMap);
                }
            });
        }
    }

    public static void removeToken(String uid){
        //=============================
        //  Remove token on sign out
        //=============================
        if(uid!=null) {
            FirebaseFirestore.getInstance().collection(TOKEN_KEY).document(uid).delete();
        }
    }
}
