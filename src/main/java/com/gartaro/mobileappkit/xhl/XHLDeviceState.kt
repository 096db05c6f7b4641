/*
 * Maps session state ids reported by the core to enum constants carrying two UI flags, and lets a
 * state travel in a Parcel. safeFrom converts core ids, while writeToParcel and CREATOR form a
 * pair that both use the constant name rather than the id, so they must change together.
 */
package com.gartaro.mobileappkit.xhl

import android.os.Parcel
import android.os.Parcelable

/**
 * Status of XHL session. Used to be able to setup your UI
 * appropriately (is an open or being opened etc.)
 */
enum class XHLDeviceState(val id: Int, val isChanging: Boolean, val isOpen: Boolean) : Parcelable {
    /**
     * Returned by safeFrom for any id without a match.
     */
    UNKNOWN (
        id = -1,
        isChanging = false,
        isOpen = false
    ),

    CLOSED(
        id = 0,
        isChanging = false,
        isOpen = false
    ),

    NOT_INITIALISED(
        id = 1,
        isChanging = false,
        isOpen = false
    ),

    NEED_FIRMWARE_UPGRADE(
        id = 2,
        isChanging = false,
        isOpen = false
    ),

    NEED_FIRMWARE_DOWNGRADE(
        id = 3,
        isChanging = false,
        isOpen = false
    ),

    WRONG_DONGLE(
        id = 4,
        isChanging = false,
        isOpen = false
    ),

    /**
     * The only constant whose isOpen is true.
     */
    OPEN(
        id = 5,
        isChanging = false,
        isOpen = true
    ),

    /**
     * The only constant whose isChanging is true; it does not count as open.
     */
    OPEN_PARTIAL(
        id = 6,
        isChanging = true,
        isOpen = false
    ),

    CLOSE_WRONG_DONGLE(
        id = 7,
        isChanging = false,
        isOpen = false
    ),

    CLOSE_WRONG_NAP(
        id = 8,
        isChanging = false,
        isOpen = false
    ),

    ERROR(
        id = 9,
        isChanging = false,
        isOpen = false
    ),

    ERROR_DISCONNECTED(
        id = 10,
        isChanging = false,
        isOpen = false
    ),

    RESTARTING(
        id = 11,
        isChanging = false,
        isOpen = false
    ),

    DESTROYED(
        id = 12,
        isChanging = false,
        isOpen = false
    ),

    CLOSED_AND_BUSY(
        id = 13,
        isChanging = false,
        isOpen = false
    ),

    WRONG_NAP(
        id = 14,
        isChanging = false,
        isOpen = false
    );

    companion object {
        /**
         * Safely obtain the XHLDeviceState from the identifier returned from the core
         *
         * @param soughtId The identifier returned from the core
         *
         * @return The XHLDeviceState object or UNKNOWN in case it cannot be mapped
         */
        @JvmStatic
        fun safeFrom(soughtId:Int):XHLDeviceState {
            // Linear scan in declaration order; ids are distinct, so 6 yields OPEN_PARTIAL and 99
            // falls through to UNKNOWN.
            for (state in values()) {
                if (state.id == soughtId) return state
            }
            return UNKNOWN
        }

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        @Suppress("unused")
        val CREATOR = object:Parcelable.Creator<XHLDeviceState> {
            override fun createFromParcel(source: Parcel): XHLDeviceState {
                // A null string throws NullPointerException, and a name matching no constant makes
                // valueOf throw IllegalArgumentException.
                return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<XHLDeviceState?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the name, which createFromParcel resolves with valueOf, so renaming a constant
        // changes what parcels carry.
        dest.writeString(this.name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
