/*
 * Holds a Wi-Fi multicast lock so the device keeps receiving multicast packets. The static enable
 * and disable methods share one lazily made instance; disable releases the lock and drops the
 * instance so a later enable starts over.
 */
package com.gartaro.mobileappkit.remote.network;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MulticastRXEnabler {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = MulticastRXEnabler.class.getSimpleName();

    private static MulticastRXEnabler sInstance = null;

    private WifiManager.MulticastLock mMulticastLock = null;

    public static void enable(Context context) {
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

    public void ensureEnabled(Context context) {
        // Skips when a lock already exists, so repeated enables acquire only once; with no
        // WifiManager the lock stays null and isEnabled returns false.
        if (mMulticastLock == null) {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (manager != null) {
                mMulticastLock = manager.createMulticastLock("lock");
                if (mMulticastLock != null) {
                    mMulticastLock.acquire();
                }
            }
        }
    }

    public boolean isEnabled() {
        return mMulticastLock != null && mMulticastLock.isHeld();
    }

    public void ensureDisabled() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
            // Clearing the field lets ensureEnabled create a fresh lock later.
            mMulticastLock = null;
        }
    }
}
