/*
 * Stand-in for the Google Analytics tracker (not served here): each hit it is sent is written,
 * with its fields and the current screen name, to the Android log under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    public static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        fields.put("&tid", mTrackingId);
        if (mScreenName != null) {
            fields.put("&cd", mScreenName);
        }
        Log.i(TAG, fields.toString());
    }
}
