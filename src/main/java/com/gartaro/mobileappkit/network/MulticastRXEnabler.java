/*
 * Keeps one process-wide Wi-Fi multicast lock. enable creates the shared instance and acquires the
 * lock once, and repeated calls reuse it; disable releases the lock and drops the instance, so the
 * next enable starts fresh.
 */
package com.gartaro.mobileappkit.network;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MulticastRXEnabler {
    private static final String LOG_TAG = "MulticastRXEnabler";
    private static MulticastRXEnabler sInstance;

    private WifiManager.MulticastLock mMulticastLock;

    public static void enable(final Context context) {
        if (sInstance == null) {
            sInstance = new MulticastRXEnabler();
        }
        sInstance.ensureEnabled(context);
    }

    public static void disable() {
        if (sInstance != null) {
            sInstance.ensureDisabled();
            sInstance = null;
        }
    }

    public void ensureEnabled(final Context context) {
        // A lock is created and acquired only while this instance holds none, so repeated calls
        // acquire it at most once.
        if (mMulticastLock == null) {
            final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                mMulticastLock = wifi.createMulticastLock("lock");
                if (mMulticastLock != null) {
                    mMulticastLock.acquire();
                }
            }
        }
    }

    public boolean isEnabled() {
        // Returns true only while a lock exists and the system still reports it held.
        return mMulticastLock != null && mMulticastLock.isHeld();
    }

    public void ensureDisabled() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
    }

}
