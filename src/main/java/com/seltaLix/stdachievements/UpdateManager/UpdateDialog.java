/*
 * Builds the mandatory-update prompt shown when a newer release exists. It inflates a layout
 * holding the release notes and wraps it in a non-cancelable dialog. The positive button opens the
 * app's store listing. The negative button reports the cancel through the update callback and
 * closes the host activity. The caller gets the built dialog and must show it itself.
 */
package com.seltaLix.stdachievements.UpdateManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltaLix.stdachievements.R;

public class UpdateDialog {
    private TextView changeLogText;
    private Activity activity;
    private Context context;
    /**
     * The context must be an Activity, because the cast fails otherwise and the dialog, the window
     * flags and the finish call all go through it.
     */
    public UpdateDialog(Context context){
        this.context = context;
        activity = (Activity) context;
    }
    public AlertDialog Create(final VersionDetails versionDetails, final UpdateHelper.UpdateInterface updateInterface){
        // These flags go on the host activity's window, not on the dialog's own window.
        activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.update_dialog,null);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.updateneeded)
                        .setCancelable(false)
                        .setView(dialogView)
                        .setIcon(R.drawable.icon_rd)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = context.getPackageName();
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    // No Play Store app installed, fall back to the web page
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the update notifies the listener and then closes the
                                // activity, so the dialog offers no way to keep using this screen
                                // without updating.
                                updateInterface.onCacnel();
                                activity.finish();
                            }
                        });
        changeLogText = (TextView) dialogView.findViewById(R.id.changelogtext);
        // Stored change logs mark line breaks with the literal [newline] token, so
        // "Fixes[newline]New theme" shows as two lines. The change log must be non-null because
        // replace is called on it directly.
        changeLogText.setText(versionDetails.getVersionChangeLog().replace("[newline]","\n"));

        return builder.create();
    }
}
