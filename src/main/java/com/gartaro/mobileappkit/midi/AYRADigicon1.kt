/*
 * Groups the name, log tag, manufacturer and product strings for one MIDI device.
 */
package com.gartaro.mobileappkit.midi

object AYRADigicon1 {

    const val FULL_NAME = "AYRA Digicom-1"

    const val LOG_TAG = "AYRADigicon1"

    const val MANUFACTURER_PROPERTY = "SONiX"
    
    const val PRODUCT_PROPERTY = "Ayra MIDI Operator "
}
