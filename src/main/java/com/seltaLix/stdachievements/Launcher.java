package com.seltaLix.stdachievements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.seltaLix.stdachievements.UpdateManager.UpdateHelper;
import com.seltaLix.stdachievements.backend.LoginManager;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.seltaLix.stdachievements.ui.login.LoginActivity;

/**
 * Entry screen: checks for an update, then opens the login screen or the signed-in user's home.
 */
public class Launcher extends AppCompatActivity implements UpdateHelper.UpdateInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        new UpdateHelper(this).UpdateCheck();
    }

    @Override
    public void updated() {
        if (isFinishing()) {
            return;
        }
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            openHome(this, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Launcher.this, R.string.start_profile_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * Loads the signed-in user's profile afresh (UserProperties loads only for the user current
     * when its instance is made, so any older instance is dropped first), then opens the home of
     * the user's account type and finishes activity. onError runs if the profile fails to load.
     */
    public static void openHome(final Activity activity, final Runnable onError) {
        UserProperties.clearInstance();
        final UserProperties userProperties = UserProperties.getInstance();
        userProperties.setListener(new UserProperties.UserProListener() {
            @Override
            public void onReady() {
                LoginManager.startActivityForAccountType(activity, userProperties.getUserDetails().getAccountType());
                activity.finish();
            }

            @Override
            public void onError() {
                onError.run();
            }
        });
    }

    @Override
    public void onUpdate() {
    }

    // UpdateDialog finishes this activity itself after calling this.
    @Override
    public void onCacnel() {
    }

    @Override
    public void onUpdateClicked() {
    }
}
