/*
 * Sends a signed-in user to the screen for their account type code: "A" opens the admin screen as
 * the root of a fresh task, while "E" and "G" open their screens on top of the caller. A missing
 * or unknown code shows a short error toast, signs the user out of Firebase and finishes the
 * calling screen, so in those cases the context must be an Activity, since it is cast to one.
 */
package com.seltaLix.stdachievements.backend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.Electronic.Electronic_activity;
import com.seltaLix.stdachievements.Gamification.Gamification_Activity;
import com.google.firebase.auth.FirebaseAuth;

public class LoginManager {


    public static void startActivityForAccountType(final Context context, String accountType){
        if (accountType != null) {
            if (accountType.equals("A")) {
                Intent adminIntent = new Intent(context, Admin_activity.class);
                // NEW_TASK together with CLEAR_TASK empties the existing task, so Back from the
                // admin screen cannot return to the screens that led to it.
                adminIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(adminIntent);
            } else if (accountType.equals("E")) {
                Intent electronicIntent = new Intent(context, Electronic_activity.class);
                context.startActivity(electronicIntent);
            } else if (accountType.equals("G")) {
                Intent gamificationIntent = new Intent(context, Gamification_Activity.class);
                context.startActivity(gamificationIntent);
            } else {
                //Account type not recognized
                Toast.makeText(context, "\u062e\u0637\u0623 \u0641\u0649 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 : 1219", Toast.LENGTH_SHORT).show();
                // Signing out before finishing means the unrecognized account is not left signed
                // in.
                FirebaseAuth.getInstance().signOut();
                ((Activity)context).finish();
            }
        } else {
            //Account type not found
            Toast.makeText(context, "\u062e\u0637\u0623 \u0641\u0649 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 : 1212", Toast.LENGTH_SHORT).show();
            FirebaseAuth.getInstance().signOut();
            ((Activity)context).finish();
        }
    }

}
