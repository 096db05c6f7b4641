package com.gartaro.mobileappkit.midi

object AKAIProAPC40MK2 {

    const val LOG_TAG = "AKAIProAPC40MK2"

    /** Constant for looking up device's properties */
    const val MANUFACTURER_PROPERTY = "Akai"

    /** Constant for looking up device's properties */
    const val PRODUCT_PROPERTY = "APC40 mkII"

    const val FULL_NAME = "AKAI Professional APC 40 mk2"


    /**
     * Colours (values) available when either [MIDI.Devices.Message.MessageType.NOTE_ON] or
     * note off to change the LED of some buttons (see [RGBButtonType]).
     */
    enum class RGBButtonColour(val velocity: Int) {
        /**
         * The colour travels as the note's velocity, so each message carries exactly one colour.
         */
        OFF(0x00),
        BLAZE_ORANGE(0x09),
        LIGHT_YELLOW(0x0C),
        YELLOW(0x0D),
        LIGHT_BLUE(0x24),
        MAGENTA(0x35),
        BLUE(0x43),
        RED(0x48),
        DARK_PINK(0x52),
        GREEN(0x57),
        GREENISH_CYAN(0x5A),
        SOFT_BLUE(0x5D),
        VIVID_MAGENTA(0x5E),
        ORANGE(0x60),
        MUDDY_YELLOW(0x61),
        LEAF_GREEN(0x6F),
        GINGER(0x7E)
    }

    /**
     * For setting the primary colour or set a secondary colour to play one-shot, pulsing or blinking
     */
    enum class RGBButtonType(val channelIndex: Int) {
        /**
         * Each type is sent on its own MIDI channel. Channel 0 sets the steady colour, and the
         * other fifteen set a secondary colour. Together they use every one of the 16 MIDI
         * channels, 0x00 to 0x0F.
         */
        PRIMARY_COLOUR(0x00),
        SECONDARY_COLOUR_ONESHOT_1_24(0x01),
        SECONDARY_COLOUR_ONESHOT_1_16(0x02),
        SECONDARY_COLOUR_ONESHOT_1_8(0x03),
        SECONDARY_COLOUR_ONESHOT_1_4(0x04),
        SECONDARY_COLOUR_ONESHOT_1_2(0x05),
        SECONDARY_COLOUR_PULSING_1_24(0x06),
        SECONDARY_COLOUR_PULSING_1_16(0x07),
        SECONDARY_COLOUR_PULSING_1_8(0x08),
        SECONDARY_COLOUR_PULSING_1_4(0x09),
        SECONDARY_COLOUR_PULSING_1_2(0x0A),
        SECONDARY_COLOUR_BLINKING_1_24(0x0B),
        SECONDARY_COLOUR_BLINKING_1_16(0x0C),
        SECONDARY_COLOUR_BLINKING_1_8(0x0D),
        SECONDARY_COLOUR_BLINKING_1_4(0x0E),
        SECONDARY_COLOUR_BLINKING_1_2(0x0F)
    }


    // All RGB buttons....................................................

    val RGB_BUTTONS = MIDI.CommonKey.C_2..MIDI.CommonKey.DSHARP1

    // Grouped by rows (this is for Akai APC 40 mk2).

    val RGB_BUTTONS_FIRST_ROW = MIDI.CommonKey.GSHARP0..MIDI.CommonKey.DSHARP1
    /**
     * Rows are named top-down, but their ranges run the other way. The fifth row starts at C_2 and
     * the first row ends at DSHARP1, the same bounds as RGB_BUTTONS.
     */
    val RGB_BUTTONS_SECOND_ROW = MIDI.CommonKey.C0..MIDI.CommonKey.G0
    val RGB_BUTTONS_THIRD_ROW = MIDI.CommonKey.E_1..MIDI.CommonKey.B_1
    val RGB_BUTTONS_FOURTH_ROW = MIDI.CommonKey.GSHARP_2..MIDI.CommonKey.DSHARP_1
    val RGB_BUTTONS_FIFTH_ROW = MIDI.CommonKey.C_2..MIDI.CommonKey.G_2

}
