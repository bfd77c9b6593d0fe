/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. The message's
 * data entries "a" and "f" and its send time fill a NotificationDetails. The sender's name is then
 * fetched asynchronously through DataPumper. Only once that name loads is the notification built
 * and posted, titled with the name and showing the text resource the action maps to; if the lookup
 * fails, nothing is shown.
 */
package com.seltaLix.stdachievements.backend;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.seltaLix.stdachievements.Launcher;
import com.seltaLix.stdachievements.Notifications.NotificationDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.DataPumper;
import com.seltaLix.stdachievements.Utilities;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        //Extract message info
        final NotificationDetails notificationDetails = new NotificationDetails();
        notificationDetails.setAction(message.getData().get("a"));
        notificationDetails.setFromId(message.getData().get("f"));
        notificationDetails.setTime(new Date(message.getSentTime()));

        //Prepare other necessary info and notify the user
        DataPumper.getUserName(notificationDetails.getFromId(), new DataPumper.UserNameListener() {
            @Override
            public void onUserNameLoaded(String userName) {

                // Every notification is posted under this same id, so a new one replaces any still
                // on screen rather than stacking beside it.
                byte notificationId = 16;

                // The alert sound is one of the app's raw resources, addressed through an
                // android.resource URI built from the package name.
                Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tada);

                Intent intent = new Intent(MessagingService.this, Launcher.class);
                // Tapping the notification opens Launcher, and setAutoCancel below dismisses the
                // notification at that moment.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(MessagingService.this, 0, intent, 0);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder;

                // From Android O a notification needs a channel, so the channel is created before
                // the builder is tied to its id; older versions use the builder without a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID = "StdAndroid";
                    Utilities.createNotificationChannel(getBaseContext(), channelID);
                    mBuilder = new NotificationCompat.Builder(MessagingService.this, channelID);
                } else {
                    mBuilder = new NotificationCompat.Builder(MessagingService.this);
                }

                mBuilder.setSmallIcon(R.drawable.icon_rd)//Small icon
                        .setContentTitle(userName)
                        .setContentIntent(resultPendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_rd))
                        .setContentText(getResources().getString(notificationDetails.getActionString()))
                        .setSubText(getApplicationContext().getResources().getString(R.string.app_name))
                        .setSound(alarmSound)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                mNotificationManager.notify(notificationId, mBuilder.build());
            }

            @Override
            public void onError(int errorCode) {
                //Don't notify
            }
        });
    }
}
