/*
 * Checks whether the device has a connected active network and reports the result through
 * onConnectedListener. When there is none, it shows an alert that cannot be cancelled. Retry runs
 * the whole check again, and Finish closes the activity passed in. The activity given to the
 * constructor is used both to build the dialog and to reach the connectivity service.
 */
package com.seltaLix.stdachievements.Views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.seltaLix.stdachievements.R;

public class DisconnectedDialog {
    private Activity context;


    public DisconnectedDialog(Activity c) {
        context = c;

    }

    /**
     * The listener is told the result at once, not after the user picks a button. Each Retry calls
     * this method again, so the same listener can get onDisconnected several times before it gets
     * onConnected.
     */
    public void CheckConnection(final onConnectedListener listener) {
        if (!isNetworkAvailable()) {
            new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.error_connection)).setMessage(context.getResources().getString(R.string.check_connection)).setCancelable(false).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CheckConnection(listener);
                }
            }).setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.finish();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();


            // This runs straight after show() returns, while the dialog is still on screen.
            if (listener != null) {
                listener.onDisconnected();
            }

        } else {
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no default network, which counts as disconnected, just like
        // a network that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public interface onConnectedListener {
        void onConnected();

        void onDisconnected();
    }


}
