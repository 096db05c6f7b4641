package com.gartaro.mobileappkit.midi

/**
 * Helpers for driving the button LEDs of the AKAI Professional APC mini mk2 through a [MIDIAgent].
 */
object AKAIProAPCMiniMK2 {

    const val FULL_NAME = "AKAI Professional APC mini mk2"

    const val LOG_TAG = "AKAIProAPCMiniMK2"

    const val MANUFACTURER_PROPERTY = "AKAI professional"

    const val PRODUCT_PROPERTY = "APC mini mk2"

    /** The velocity value to send for each grid button colour. */
    enum class GridButtonColour(val velocity: Int) {

        OFF(0),

        BLAZE_ORANGE(9),

        LIGHT_YELLOW(12),

        YELLOW(13),

        LIGHT_BLUE(36),

        SKY_BLUE(37),

        MAGENTA(53),

        BLUE(67),

        RED(72),

        OCEAN_GREEN(77),

        CAPRI(78),

        RICH_BLUE(79),

        DARK_PINK(82),

        GREEN(87),

        GREENISH_CYAN(90),

        SOFT_BLUE(93),

        VIVID_MAGENTA(94),

        ORANGE(96),

        MUDDY_YELLOW(97),

        LEAF_GREEN(111),

        GINGER(126)
    }

    /** The channel index to use to determine the brightness value required. */
    enum class GridButtonBrightness(val channelIndex: Int) {

        /**
         * Several entries share a channel, such as MIN and 10 both on 0, so they send identical
         * messages.
         */
        BRIGHTNESS_MIN(0),

        BRIGHTNESS_10(0),

        BRIGHTNESS_25(1),

        BRIGHTNESS_50(2),

        BRIGHTNESS_65(3),

        BRIGHTNESS_75(4),

        BRIGHTNESS_90(5),

        BRIGHTNESS_100(6),

        BRIGHTNESS_FULL(6),

        PULSING_MIN(7),

        PULSING_1(7),

        PULSING_2(8),

        PULSING_3(9),

        PULSING_4(10),

        PULSING_MAX(10),

        BLINKING_MIN(11),

        BLINKING_1(11),

        BLINKING_2(12),

        BLINKING_3(13),

        BLINKING_4(14),

        BLINKING_5(15),

        BLINKING_MAX(15)
    }

    /** The single range of keys mapped to the 2D button grid. */
    val GRID_BUTTONS = MIDI.CommonKey.C_2..MIDI.CommonKey.DSHARP3

    /**
     * Rows run from the highest notes to the lowest, eight consecutive keys each. The first row
     * ends at DSHARP3 and the eighth starts at C_2, matching GRID_BUTTONS.
     */
    val GRID_BUTTONS_FIRST_ROW = MIDI.CommonKey.GSHARP2..MIDI.CommonKey.DSHARP3

    val GRID_BUTTONS_SECOND_ROW = MIDI.CommonKey.C2..MIDI.CommonKey.G2

    val GRID_BUTTONS_THIRD_ROW = MIDI.CommonKey.E1..MIDI.CommonKey.B1

    val GRID_BUTTONS_FOURTH_ROW = MIDI.CommonKey.GSHARP0..MIDI.CommonKey.DSHARP1

    val GRID_BUTTONS_FIFTH_ROW = MIDI.CommonKey.C0..MIDI.CommonKey.G0

    val GRID_BUTTONS_SIXTH_ROW = MIDI.CommonKey.E_1..MIDI.CommonKey.B_1

    val GRID_BUTTONS_SEVENTH_ROW = MIDI.CommonKey.GSHARP_2..MIDI.CommonKey.DSHARP_1

    val GRID_BUTTONS_EIGHTH_ROW = MIDI.CommonKey.C_2..MIDI.CommonKey.G_2

    /** The buttons on the right hand side. */
    val RIGHT_BUTTONS = MIDI.CommonKey.E7..MIDI.CommonKey.B7

    /** The buttons across the bottom. */
    val BOTTOM_BUTTONS = MIDI.CommonKey.E6..MIDI.CommonKey.B6

    /** The shift button. */
    val SHIFT_BUTTON = MIDI.CommonKey.D8

    /** Press a grid button, using the appropriate colour and brightness. */
    fun setGridButton(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        key: MIDI.CommonKey,
        colour: GridButtonColour,
        brightness: GridButtonBrightness = GridButtonBrightness.BRIGHTNESS_FULL
    ) {
        // Keys outside GRID_BUTTONS are ignored without error, so nothing is sent for them.
        if (!GRID_BUTTONS.contains(key)) return
        // Brightness travels as the MIDI channel and colour as the note velocity, so one note
        // message sets both for a single LED.
        midiAgent.sendNoteOn(brightness.channelIndex, key.index, colour.velocity, afterMillis)
    }

    /** Press a particular range of grid buttons. */
    fun setGridButtons(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        keyRange: ClosedRange<MIDI.CommonKey>,
        colour: GridButtonColour,
        brightness: GridButtonBrightness = GridButtonBrightness.BRIGHTNESS_FULL
    ) {
        // Unlike setGridButton, keys are not checked against the grid. Every note index from start
        // to end inclusive is sent, and a range whose start index exceeds its end sends nothing.
        for (key in keyRange.start.index..keyRange.endInclusive.index) midiAgent.sendNoteOn(
            brightness.channelIndex, key, colour.velocity, afterMillis
        )
    }

    /** Press all of the grid buttons. */
    fun setGrid(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        colour: GridButtonColour,
        brightness: GridButtonBrightness = GridButtonBrightness.BRIGHTNESS_FULL
    ) {
        // Sends one note per index from C_2 to DSHARP3 inclusive, each with the same channel,
        // velocity and delay.
        for (key in GRID_BUTTONS.start.index..GRID_BUTTONS.endInclusive.index)
            midiAgent.sendNoteOn(brightness.channelIndex, key, colour.velocity, afterMillis)
    }

    /** Release all of the grid buttons. */
    fun clearGrid(midiAgent: MIDIAgent, afterMillis: Long = 0) = setGrid(
        midiAgent, afterMillis, GridButtonColour.OFF, GridButtonBrightness.BRIGHTNESS_MIN
    )

    /** The velocity value to send for each bottom button state. */
    enum class BottomButtonColour(val velocity: Int) {

        OFF(0),

        RED(1),

        RED_FLASHING(2)
    }

    /** Press a bottom button, using the appropriate state. */
    fun setBottomButton(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        key: MIDI.CommonKey,
        colour: BottomButtonColour
    ) {
        if (!BOTTOM_BUTTONS.contains(key)) return
        // Bottom buttons always use channel 0, so their state is carried only by the velocity.
        midiAgent.sendNoteOn(0, key.index, colour.velocity, afterMillis)
    }

    /** Press all of the bottom buttons. */
    fun setBottom(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        colour: BottomButtonColour
    ) {
        for (key in BOTTOM_BUTTONS.start.index..BOTTOM_BUTTONS.endInclusive.index)
            midiAgent.sendNoteOn(0, key, colour.velocity, afterMillis)
    }

    /** Release all of the bottom buttons. */
    fun clearBottom(midiAgent: MIDIAgent, afterMillis: Long = 0) =
        setBottom(midiAgent, afterMillis, BottomButtonColour.OFF)

    /** The velocity value to send for each right hand side button state. */
    enum class RightButtonColour(val velocity: Int) {

        OFF(0),

        GREEN(1),

        GREEN_FLASHING(2)
    }

    /** Press a right hand side button, using the appropriate state. */
    fun setRightButton(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        key: MIDI.CommonKey,
        colour: RightButtonColour
    ) {
        if (!RIGHT_BUTTONS.contains(key)) return
        // As with the bottom buttons, the channel is always 0 and the velocity carries the state.
        midiAgent.sendNoteOn(0, key.index, colour.velocity, afterMillis)
    }

    /** Press all of the right buttons. */
    fun setRight(
        midiAgent: MIDIAgent,
        afterMillis: Long = 0,
        colour: RightButtonColour
    ) {
        for (key in RIGHT_BUTTONS.start.index..RIGHT_BUTTONS.endInclusive.index)
            midiAgent.sendNoteOn(0, key, colour.velocity, afterMillis)
    }

    /** Release all of the right buttons. */
    fun clearRight(midiAgent: MIDIAgent, afterMillis: Long = 0) =
        setRight(midiAgent, afterMillis, RightButtonColour.OFF)

    /** Release all of the buttons in the grid, at the bottom and on the right hand side. */
    fun clear(midiAgent: MIDIAgent, afterMillis: Long = 0) {
        // All three groups receive the same afterMillis.
        clearGrid(midiAgent, afterMillis)
        clearBottom(midiAgent, afterMillis)
        clearRight(midiAgent, afterMillis)
    }

    /** The MIDI controller index sent by each slider. */
    enum class Slider(val controllerIndex: Int) {

        /**
         * Controller numbers run consecutively from 48 to 56.
         */
        SLIDER_1(48),

        SLIDER_2(49),

        SLIDER_3(50),

        SLIDER_4(51),

        SLIDER_5(52),

        SLIDER_6(53),

        SLIDER_7(54),

        SLIDER_8(55),

        SLIDER_9(56)
    }

    /**
     * SLIDER_9 lies outside this range, so it is never part of SLIDERS.
     */
    val SLIDERS = Slider.SLIDER_1..Slider.SLIDER_8
}
