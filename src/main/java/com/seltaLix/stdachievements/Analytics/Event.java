/*
 * Holds a static helper that puts the image content type into a new analytics parameter Bundle.
 */
package com.seltaLix.stdachievements.Analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Event {

    public static void log(String contentId, String contentName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
    }
}
