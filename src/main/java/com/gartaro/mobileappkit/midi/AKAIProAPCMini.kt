package com.gartaro.mobileappkit.midi

/**
 * Constants and methods for the AKAI Professional APC mini.
 *
 * The APC mini surface is made up of an 8x8 grid of buttons,
 * a bottom row of 8 buttons, a right column of 8 buttons, and 9 faders.
 */
object AKAIProAPCMini {
    /**
     * Tag used for `android.util.Log` entries related to
     * the AKAI Pro APC mini.
     */
    const val LOG_TAG = "AKAIProAPCMini"

    /**
     * Expected value of the [AKAIProAPCMini] device's
     * `android.media.midi.MidiDeviceInfo` "manufacturer"
     * property.
     */
    const val MANUFACTURER_PROPERTY = "AKAI PROFESSIONAL,LP"

    /**
     * Expected value of the [AKAIProAPCMini] device's
     * `android.media.midi.MidiDeviceInfo` "product"
     * property.
     */
    const val PRODUCT_PROPERTY = "APC MINI"

    /**
     * Expected value of [AKAIProAPCMini]
     * devices' full product names and USB device connection descriptions.
     */
    const val FULL_NAME = "AKAI Professional APC mini"


    /**
     * Enumeration for the velocity/values used to colour the
     * 8x8 button grid.
     */
    enum class GridButtonColour(val velocity: Int) {
        /**
         * Each value is sent as a note-on velocity. Odd values are steady colours, and the even
         * value after each is its flashing form.
         */
        OFF(0),
        GREEN(1),
        GREEN_FLASHING(2),
        RED(3),
        RED_FLASHING(4),
        AMBER(5),
        AMBER_FLASHING(6),
    }


    /**
     * Range of the usable 8x8 button grid.
     */
    val GRID_BUTTONS =
        MIDI.CommonKey.C_2..MIDI.CommonKey.DSHARP3


    /**
     * Rows are numbered from the top, so the first row holds the highest keys and the eighth row
     * the lowest. Each row is a contiguous block of 8 keys, for example C_2 to G_2.
     */
    val GRID_BUTTONS_FIRST_ROW =
        MIDI.CommonKey.GSHARP2..MIDI.CommonKey.DSHARP3
    val GRID_BUTTONS_SECOND_ROW =
        MIDI.CommonKey.C2..MIDI.CommonKey.G2
    val GRID_BUTTONS_THIRD_ROW =
        MIDI.CommonKey.E1..MIDI.CommonKey.B1
    val GRID_BUTTONS_FOURTH_ROW =
        MIDI.CommonKey.GSHARP0..MIDI.CommonKey.DSHARP1
    val GRID_BUTTONS_FIFTH_ROW =
        MIDI.CommonKey.C0..MIDI.CommonKey.G0
    val GRID_BUTTONS_SIXTH_ROW =
        MIDI.CommonKey.E_1..MIDI.CommonKey.B_1
    val GRID_BUTTONS_SEVENTH_ROW =
        MIDI.CommonKey.GSHARP_2..MIDI.CommonKey.DSHARP_1
    val GRID_BUTTONS_EIGHTH_ROW =
        MIDI.CommonKey.C_2..MIDI.CommonKey.G_2


    /**
     * Set an [AKAIProAPCMini] grid button.
     *
     * If given a key not within [AKAIProAPCMini.GRID_BUTTONS],
     * nothing is done.
     *
     * @param midiAgent MIDIAgent to set the button for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param key Button/key to change.
     * @param colour New colour of the button.
     */
    fun setGridButton(midiAgent: MIDIAgent, afterMillis: Long = 0, key: MIDI.CommonKey, colour: GridButtonColour) {

        // A key outside the grid is dropped silently, with no error or log.
        if (key in GRID_BUTTONS) {
            // A note-on on channel 0 sets the light, and its velocity picks the colour rather than
            // a loudness.
            midiAgent.sendNoteOn(0, key.index, colour.velocity, afterMillis)
        }
    }


    /**
     * Set a group of grid buttons.
     *
     * Every key index from the start to the end of the range is sent,
     * without checking it against [AKAIProAPCMini.GRID_BUTTONS].
     *
     * @param midiAgent MIDIAgent to set the buttons for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param keyRange Group of buttons to change.
     * @param colour New colour of the buttons.
     */
    fun setGridButtons(midiAgent: MIDIAgent, afterMillis: Long = 0, keyRange: ClosedRange<MIDI.CommonKey>, colour: GridButtonColour) {
        // Every index between the two ends is sent, including keys outside GRID_BUTTONS. If the
        // start index is above the end index, nothing is sent.
        for (key in keyRange.start.index..keyRange.endInclusive.index) {
            midiAgent.sendNoteOn(0, key, colour.velocity, afterMillis)
        }
    }


    /**
     * Set all of the [AKAIProAPCMini] grid buttons.
     *
     * @param midiAgent MIDIAgent to set the buttons for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param colour New colour of the buttons.
     */
    fun setGrid(midiAgent: MIDIAgent, afterMillis: Long = 0, colour: GridButtonColour) {

        // The eight row ranges are contiguous, so this sends all 64 grid keys, from C_2 up to
        // DSHARP3, every one with the same colour and time.
        for (key in GRID_BUTTONS.start.index..GRID_BUTTONS.endInclusive.index) {
            midiAgent.sendNoteOn(0, key, colour.velocity, afterMillis)
        }
    }


    /**
     * Clear the button grid.
     *
     * Sets every button to [GridButtonColour.OFF].
     *
     * @param midiAgent MIDIAgent to clear.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     */
    fun clearGrid(midiAgent: MIDIAgent, afterMillis: Long = 0) {
        // Velocity 0 turns the light off. Under the MIDI standard, a note-on with velocity 0
        // counts as a note-off.
        setGrid(midiAgent, afterMillis, GridButtonColour.OFF)
    }


    /**
     * Enumeration for the velocity/values used to colour the
     * bottom button row.
     */
    enum class BottomButtonColour(val velocity: Int) {
        /**
         * The bottom row only lights red, so these velocities mean something different from the
         * same numbers in GridButtonColour.
         */
        OFF(0),
        RED(1),
        RED_FLASHING(2),
    }


    /**
     * Range of the usable button bottom row.
     */
    val BOTTOM_BUTTONS =
        MIDI.CommonKey.E3..MIDI.CommonKey.B3


    /**
     * Set an [AKAIProAPCMini] bottom row button.
     *
     * If given a key not within [AKAIProAPCMini.BOTTOM_BUTTONS],
     * nothing is done.
     *
     * @param midiAgent MIDIAgent to set the button for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param key Button/key to change.
     * @param colour New colour of the button.
     */
    fun setBottomButton(midiAgent: MIDIAgent, afterMillis: Long = 0, key: MIDI.CommonKey, colour: BottomButtonColour) {

        // A key outside the bottom row is dropped silently.
        if (key in BOTTOM_BUTTONS) {
            midiAgent.sendNoteOn(0, key.index, colour.velocity, afterMillis)
        }
    }


    /**
     * Set all of the [AKAIProAPCMini] bottom row buttons.
     *
     * @param midiAgent MIDIAgent to set the buttons for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param colour New colour of the buttons.
     */
    fun setBottom(midiAgent: MIDIAgent, afterMillis: Long = 0, colour: BottomButtonColour) {

        // E3 to B3 covers 8 consecutive keys, one for each bottom button.
        for (key in BOTTOM_BUTTONS.start.index..BOTTOM_BUTTONS.endInclusive.index) {
            midiAgent.sendNoteOn(0, key, colour.velocity, afterMillis)
        }
    }


    /**
     * Clear the button bottom row.
     *
     * Sets every button to [BottomButtonColour.OFF].
     *
     * @param midiAgent MIDIAgent to clear.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     */
    fun clearBottom(midiAgent: MIDIAgent, afterMillis: Long = 0) {
        setBottom(midiAgent, afterMillis, BottomButtonColour.OFF)
    }


    /**
     * Enumeration for the velocity/values used to colour the
     * right button column.
     */
    enum class RightButtonColour(val velocity: Int) {
        /**
         * The right column only lights green. Velocity 1 is green here but red in
         * BottomButtonColour.
         */
        OFF(0),
        GREEN(1),
        GREEN_FLASHING(2),
    }


    /**
     * Range of the usable button right column.
     */
    val RIGHT_BUTTONS =
        MIDI.CommonKey.ASHARP4..MIDI.CommonKey.F5


    /**
     * Set an [AKAIProAPCMini] right column button.
     *
     * If given a key not within [AKAIProAPCMini.RIGHT_BUTTONS],
     * nothing is done.
     *
     * @param midiAgent MIDIAgent to set the button for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param key Button/key to change.
     * @param colour New colour of the button.
     */
    fun setRightButton(midiAgent: MIDIAgent, afterMillis: Long = 0, key: MIDI.CommonKey, colour: RightButtonColour) {

        // A key outside the right column is dropped silently.
        if (key in RIGHT_BUTTONS) {
            midiAgent.sendNoteOn(0, key.index, colour.velocity, afterMillis)
        }
    }


    /**
     * Set all of the [AKAIProAPCMini] right column buttons.
     *
     * @param midiAgent MIDIAgent to set the buttons for.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     * @param colour New colour of the buttons.
     */
    fun setRight(midiAgent: MIDIAgent, afterMillis: Long = 0, colour: RightButtonColour) {

        // ASHARP4 to F5 covers 8 consecutive keys, one for each right button.
        for (key in RIGHT_BUTTONS.start.index..RIGHT_BUTTONS.endInclusive.index) {
            midiAgent.sendNoteOn(0, key, colour.velocity, afterMillis)
        }
    }


    /**
     * Clear the button right column.
     *
     * Sets every button to [RightButtonColour.OFF].
     *
     * @param midiAgent MIDIAgent to clear.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     */
    fun clearRight(midiAgent: MIDIAgent, afterMillis: Long = 0) {
        setRight(midiAgent, afterMillis, RightButtonColour.OFF)
    }


    /**
     * Position of the special/extra shift button.
     */
    val SHIFT_BUTTON =
        MIDI.CommonKey.D6


    /**
     * Faders/sliders.
     */
    enum class Slider(val controllerIndex: Int) {
        SLIDER_1(0x30),
        SLIDER_2(0x31),
        SLIDER_3(0x32),
        SLIDER_4(0x33),
        SLIDER_5(0x34),
        SLIDER_6(0x35),
        SLIDER_7(0x36),
        SLIDER_8(0x37),
        /**
         * The controller numbers run from 0x30 to 0x38 in step with the slider number. SLIDER_9
         * lies outside SLIDERS, which ends at SLIDER_8.
         */
        SLIDER_9(0x38),
    }


    /**
     * Range of the usable sliders.
     */
    val SLIDERS =
        Slider.SLIDER_1..Slider.SLIDER_8


    /**
     * Clear the button board.
     *
     * Turns off every grid, bottom row and right column button.
     *
     * @param midiAgent MIDIAgent to clear.
     * @param afterMillis Scheduling time, in milliseconds, for the key press.
     */
    fun clear(midiAgent: MIDIAgent, afterMillis: Long = 0) {
        // All three areas share one scheduling time, so every off message is queued for the same
        // moment. The shift button is not touched.
        clearGrid(midiAgent, afterMillis)
        clearBottom(midiAgent, afterMillis)
        clearRight(midiAgent, afterMillis)
    }
}
