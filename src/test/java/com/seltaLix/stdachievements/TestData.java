package com.seltaLix.stdachievements;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltaLix.stdachievements.backend.UserProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Test data made through the stand-ins: accounts, users/{uid} and groups. */
public class TestData {

    /** Runs every callback posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many snapshot listeners are registered and not yet removed. */
    public static int listeners() throws Exception {
        java.lang.reflect.Field f = FirebaseFirestore.class.getDeclaredField("WATCHES");
        f.setAccessible(true);
        return ((List<?>) f.get(null)).size();
    }

    /** Signs out and drops the cached profile, so each test starts with nobody signed in. */
    public static void signOut() {
        FirebaseAuth.getInstance().signOut();
        UserProperties.clearInstance();
        idle();
    }

    public static String email() {
        return UUID.randomUUID().toString().substring(0, 8) + "@test.org";
    }

    /** Creates an account (which becomes the signed-in user) and its users/{uid} document. */
    public static String user(String email, String name, String type, String groupId) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("phone_num", "+201000000000");
        user.put("account_type", type);
        user.put("g_id", groupId);
        user.put("user_score", 0);
        user.put("finished_missions", 0);
        user.put("created_at", FieldValue.serverTimestamp());
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        idle();
        return uid;
    }

    public static String group(String name, String type, String lvl) {
        String id = "g-" + UUID.randomUUID();
        Map<String, Object> g = new HashMap<>();
        g.put("g_name", name);
        g.put("g_desc", "desc " + name);
        g.put("g_type", type);
        g.put("g_lvl", lvl);
        FirebaseFirestore.getInstance().collection("groups").document(id).set(g);
        idle();
        return id;
    }
}
