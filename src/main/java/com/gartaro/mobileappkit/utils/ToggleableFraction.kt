/*
 * Holds an on/off flag together with a float fraction that can be written to a Parcel and
 * duplicated. Its setters can apply only the values a caller has, leaving the other field
 * unchanged.
 */
package com.gartaro.mobileappkit.utils

import android.os.Parcel
import android.os.Parcelable
import java.util.HashMap

class ToggleableFraction(var isActive:Boolean = false, var fraction:Float = 0f) : Parcelable, IDuplicatable<ToggleableFraction> {
    companion object {
        const val LOG_TAG = "ToggleableFraction"

        /**
         * A null argument falls back to false or 0f.
         */
        fun create(isActive:Boolean?, fraction:Float?):ToggleableFraction {
            return ToggleableFraction(isActive?:false, fraction?:0f)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ToggleableFraction> = Creator()
    }

    /**
     * Regular Creator implementation
    */
    class Creator : Parcelable.Creator<ToggleableFraction> {
        /**
         * Reads in the same order writeToParcel writes, an int flag and then a float. Any non-zero
         * int counts as active.
         */
        override fun createFromParcel(source: Parcel) = ToggleableFraction(
            source.readInt() != 0,
            source.readFloat(),
        )

        override fun newArray(size: Int): Array<ToggleableFraction?> = arrayOfNulls(size)
    }

    fun setActiveIfNotNull(active:Boolean?) {
        if (null != active) {
            isActive = active
        }
    }

    fun setFractionIfNotNull(fraction:Float?) {
        if (null != fraction) {
            this.fraction = fraction
        }
    }

    /**
     * Applies active before fraction, and each null argument leaves that field as it is.
     */
    fun setNonNullValues(active:Boolean? = null, fraction:Float? = null) {
        setActiveIfNotNull(active)
        setFractionIfNotNull(fraction)
    }

    fun setFrom(sourceToggleableFraction:ToggleableFraction) {
        isActive = sourceToggleableFraction.isActive
        fraction = sourceToggleableFraction.fraction
    }

    /**
     * A null source leaves this instance unchanged, whereas setFrom requires a non-null source.
     */
    fun optionallySetFrom(sourceToggleableFraction:ToggleableFraction?) {
        sourceToggleableFraction?.let {
            isActive = it.isActive
            fraction = it.fraction
        }
    }

    /**
     * The mappings are ignored. The result is a new instance with the same two values, so later
     * changes to either one do not affect the other.
     */
    override fun duplicate(mappings: HashMap<String, String>?):ToggleableFraction {
        return ToggleableFraction(isActive, fraction)
    }

    override fun describeContents() : Int {
        return 0
    }

    override fun writeToParcel(dest:Parcel, flags : Int) {
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeFloat(fraction)
    }
}
