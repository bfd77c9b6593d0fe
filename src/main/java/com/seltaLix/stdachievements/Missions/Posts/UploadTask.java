/*
 * Shows a publishing notification and toast while a post is shared through PostsPumper.setPost.
 * The constructor posts the first notification with id 18 at zero progress. upload then forwards
 * time-throttled progress to that same notification, replaces its text on success or error, and
 * passes the outcome on to the optional caller listener.
 */
package com.seltaLix.stdachievements.Missions.Posts;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;

import java.util.Date;

public class UploadTask {

    private Context context;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;


    /**
     * Creating an instance already shows the notification and toast, before upload is called.
     */
    public UploadTask(Context context) {
        this.context = context;
        preExecute();
    }

    private void preExecute() {
        //get notification manager
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //create builder
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The id of the channel.
            String id = "StdAndroid";
            // A channel is required from API 26 on; older versions build the notification without
            // a channel id.
            Utilities.createNotificationChannel(context, id);

            mBuilder = new NotificationCompat.Builder(context, id);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rd))
                .setSmallIcon(R.drawable.file_upload)
                .setAutoCancel(true)
                .setContentText(context.getResources().getString(R.string.puplishing));
        // Issues the notification
        mBuilder.setProgress(100, 0, false);
        // Every update reuses id 18, so each notify replaces the single notification instead of
        // adding a new one.
        mNotificationManager.notify(18, mBuilder.build());
        Toast.makeText(context, R.string.puplishing, Toast.LENGTH_SHORT).show();
    }

    public void upload(PostsDetails post, final PostsPumper.OnPostShared listener) {
        PostsPumper.setPost(post, new PostsPumper.OnPostShared() {

            // startTime begins at 0, so the first onProgress computes the current time minus 0,
            // far over 1000, and the second call refreshes the notification. After that, a refresh
            // needs more than 1000 ms to have passed since the last one.
            long startTime = 0;
            long elapsedTime = 0;

            @Override
            public void onProgress(int progress, int max) {

                // Refresh the notification at most about once a second
                if (elapsedTime > 1000) {
                    // Uses the combined scale from FilesServer, for example 150 of 300 for three
                    // files.
                    mBuilder.setProgress(max, progress, false);
                    mNotificationManager.notify(18, mBuilder.build());
                    startTime = System.currentTimeMillis();
                    elapsedTime = 0;
                } else {
                    // Progress arriving between refreshes is dropped, so the final percentage may
                    // not be shown; onPostShared then sets the bar to full.
                    elapsedTime = new Date().getTime() - startTime;
                }
            }

            @Override
            public void onPostShared() {
                // When done, update the notification to show the finished state
                mBuilder.setProgress(100, 100, false)
                        .setContentText(context.getResources().getString(R.string.puplishing_finished));
                mNotificationManager.notify(18, mBuilder.build());
                Toast.makeText(context, R.string.puplishing_finished, Toast.LENGTH_SHORT).show();

                // listener may be null; it is called only after the notification and toast are
                // updated.
                if (listener != null) listener.onPostShared();
            }

            @Override
            public void onError(int errorCode) {

                mBuilder.setProgress(100, 0, false)
                        .setContentText(context.getResources().getString(R.string.puplishing_error));
                mNotificationManager.notify(18, mBuilder.build());

                Toast.makeText(context, R.string.puplishing_error, Toast.LENGTH_SHORT).show();

                if (listener != null) listener.onError(errorCode);
            }
        });
    }


}
