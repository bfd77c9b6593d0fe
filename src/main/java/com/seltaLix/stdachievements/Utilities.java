package com.seltaLix.stdachievements;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Date;

public class Utilities {

    /**
     * Creates the notification channel channelId if it does not exist yet; does nothing before
     * Android O, so it is safe to call before every notification.
     */
    public static void createNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Colors the activity by account type: only "E" sets the mint background, other types and
     * null keep the colour already applied.
     */
    public static void coloActivity(Activity activity, String type) {
        if ("E".equals(type)) {
            activity.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(activity, R.color.mint)));
        }
    }

    /**
     * Arabic "time ago" text for date, computed once; a null date gives an empty text.
     */
    public static String getDurationFromDate(Date date) {
        if (date == null) {
            return "";
        }
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "الآن";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return ago(minutes, "دقيقة", "دقيقتين", "دقائق");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return ago(hours, "ساعة", "ساعتين", "ساعات");
        }
        long days = hours / 24;
        if (days < 30) {
            return ago(days, "يوم", "يومين", "أيام");
        }
        if (days < 365) {
            return ago(days / 30, "شهر", "شهرين", "أشهر");
        }
        return ago(days / 365, "سنة", "سنتين", "سنوات");
    }

    // Arabic counting: 1 and 2 have their own words, 3-10 take the plural, 11 and up the singular.
    private static String ago(long n, String one, String two, String plural) {
        if (n <= 1) {
            return "منذ " + one;
        } else if (n == 2) {
            return "منذ " + two;
        } else if (n <= 10) {
            return "منذ " + n + " " + plural;
        }
        return "منذ " + n + " " + one;
    }
}
