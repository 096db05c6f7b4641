/*
 * Lists known MIDI controllers by the manufacturer and product strings they report, so a
 * MidiDeviceInfo can be matched to one of them by exact, case-sensitive string equality. Each
 * entry also supplies a display label.
 */
package com.gartaro.mobileappkit.midi

import android.content.Context
import android.media.midi.MidiDeviceInfo

/**
 * Every entry needs displayLabel or displayLabelResourceId; getDisplayLabel prefers the literal,
 * and with neither set the !! throws.
 */
enum class MIDIControllerType(
    val manufacturerProperty: String,
    val productProperty: String,
    private val displayLabel: String? = null,
    private val displayLabelResourceId: Int? = null
) {

    AKAI_PRO_APC_MINI(
        manufacturerProperty = "AKAI PROFESSIONAL,LP",
        productProperty = "APC MINI",
        displayLabel = "AKAI Professional APC mini"
    ),
    AKAI_PRO_APC_MINI_MK2(
        manufacturerProperty = "AKAI professional",
        productProperty = "APC mini mk2",
        displayLabel = "AKAI Professional APC mini mk2"
    ),
    AKAI_PRO_APC_40_MK2(
        manufacturerProperty = "Akai",
        productProperty = "APC40 mkII",
        displayLabel = "AKAI Professional APC 40 mk2"
    ),
    /**
     * Matching is exact, so the trailing space in the product string must match what the device
     * reports.
     */
    AYRA_DIGICON_1(
        manufacturerProperty = "SONiX",
        productProperty = "Ayra MIDI Operator ",
        displayLabel = "AYRA Digicom-1"
    );

    companion object {

        const val LOG_TAG = "MIDIMappingType"
    }

    fun getDisplayLabel(context: Context): String =
        displayLabel ?: context.getString(displayLabelResourceId!!)

    /**
     * Returns false on an old SDK or when the device has no properties bundle; both fields must
     * match.
     */
    fun matchesDeviceInfo(deviceInfo: MidiDeviceInfo): Boolean {
        return if (!MIDIAgent.midiAPIIsSupported()) {
            false
        } else {
            deviceInfo.properties?.let { properties ->
                val manufacturer = properties.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER)
                val productName = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT)
                (manufacturer == this.manufacturerProperty) &&
                        (productName == this.productProperty)
            } ?: false
        }
    }
}
