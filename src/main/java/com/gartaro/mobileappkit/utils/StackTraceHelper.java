package com.gartaro.mobileappkit.utils;

import android.util.Log;

public class StackTraceHelper {

    private static final String LOG_TAG = "StackTraceHelper";


    /**
     *
     * This is not an error, just display the stack trace to the logger.
     *
     * @param message text added to the logged message
     */
    public static void displayStackTrace(String message) {
        String NotAnErrorInfo = "=== This is not an error: " + message + " ===";
        // Throwing and catching records the caller's stack, so Log.i prints it without stopping
        // the app.
        try {
            throw new RuntimeException(NotAnErrorInfo);
        } catch (Exception ex) {
            Log.i(LOG_TAG, NotAnErrorInfo, ex);
        }
    }
}
