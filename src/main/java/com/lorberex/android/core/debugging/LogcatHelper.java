/*
 * Keeps one lazily created shared instance and passes each d call to Log.d with the same tag and
 * message.
 */
package com.lorberex.android.core.debugging;

import android.util.Log;

/**
 * Writes debug messages to logcat.
 */
public class LogcatHelper {

    private static LogcatHelper mInstance;

    public static LogcatHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LogcatHelper();
        }
        return mInstance;
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
