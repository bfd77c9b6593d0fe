/*
 * Shows the installed app's version name in a formatted string and opens a privacy dialog when the
 * privacy view is tapped. The version is read from the package manager once, in onCreate, and the
 * screen holds no other state.
 */
package com.seltaLix.stdachievements;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seltaLix.stdachievements.Views.PrivacyDialog;

/**
 * Shows the app's name and version, and the privacy policy on request.
 */
public class About_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);

        // Stays empty if the package lookup fails, so the version line still shows, only with a
        // blank version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));

        findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyDialog(About_activity.this).show();
            }
        });
    }
}
