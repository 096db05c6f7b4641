/*
 * Converts a Bundle to raw bytes and back through an obtained Parcel, recycling the Parcel once
 * the bytes or Bundle have been read out.
 */
package com.gartaro.mobileappkit.extensions

import android.os.Bundle
import android.os.Parcel

import com.gartaro.mobileappkit.utils.ByteDataBuffer

internal const val BUNDLE_EXTENSIONS_LOG_TAG = "BundleExtensions"

fun Bundle.toByteArray(): ByteArray =
    with(Parcel.obtain()) {
        this.writeBundle(this@toByteArray)
        val byteArray = this.marshall()
        this.recycle()
        byteArray
    }

fun ByteArray.toBundle(): Bundle? =
    with(Parcel.obtain()) {
        this.unmarshall(this@toBundle, 0, this@toBundle.size)
        // Rewinds the Parcel so readBundle starts at offset zero.
        this.setDataPosition(0)
        // ByteDataBuffer's class loader is handed to the Bundle for resolving classes inside it.
        val bundle = this.readBundle(ByteDataBuffer::class.java.classLoader)
        this.recycle()
        bundle
    }
