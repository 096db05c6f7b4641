package com.gartaro.mobileappkit.midi

/**
 * MIDI definitions shared by the decoder, the messages and the controller maps: the channel
 * message types of a status byte and the 128 keys (middle C = C3 = 60).
 */
object MIDI {

    typealias ChannelIndex = Int
    typealias KeyIndex = Int
    typealias PatchIndex = Int
    typealias PitchValue = Int
    typealias PressureValue = Int


    /**
     * A status byte holds the type in its high nibble ([CODE_MASK]) and the channel (or, for
     * [SYSTEM], the system message type) in its low nibble ([SUB_IDENTIFIER_MASK]).
     */
    enum class MessageType(val code: Int) {
        NOTE_OFF(0x80),
        NOTE_ON(0x90),
        POLYPHONIC_KEY_PRESSURE(0xA0),
        CONTROL_CHANGE(0xB0),
        PROGRAM_CHANGE(0xC0),
        CHANNEL_PRESSURE(0xD0),
        PITCH_BEND_CHANGE(0xE0),
        SYSTEM(0xF0);

        companion object {
            const val CODE_MASK = 0xF0
            const val SUB_IDENTIFIER_MASK = 0x0F

            /** Data bytes (high bit clear) give null. */
            fun from(statusByte: Int): MessageType? {
                val soughtCode = statusByte and CODE_MASK
                return values().firstOrNull { it.code == soughtCode }
            }
        }
    }


    /**
     * The 128 MIDI keys in index order: `<note><SHARP?><octave>`, `_n` for octave -n, from
     * C_2 (0) to G8 (127).
     */
    enum class CommonKey(val index: Int) {
        C_2(0), CSHARP_2(1), D_2(2), DSHARP_2(3), E_2(4), F_2(5), FSHARP_2(6), G_2(7), GSHARP_2(8), A_2(9), ASHARP_2(10), B_2(11),
        C_1(12), CSHARP_1(13), D_1(14), DSHARP_1(15), E_1(16), F_1(17), FSHARP_1(18), G_1(19), GSHARP_1(20), A_1(21), ASHARP_1(22), B_1(23),
        C0(24), CSHARP0(25), D0(26), DSHARP0(27), E0(28), F0(29), FSHARP0(30), G0(31), GSHARP0(32), A0(33), ASHARP0(34), B0(35),
        C1(36), CSHARP1(37), D1(38), DSHARP1(39), E1(40), F1(41), FSHARP1(42), G1(43), GSHARP1(44), A1(45), ASHARP1(46), B1(47),
        C2(48), CSHARP2(49), D2(50), DSHARP2(51), E2(52), F2(53), FSHARP2(54), G2(55), GSHARP2(56), A2(57), ASHARP2(58), B2(59),
        C3(60), CSHARP3(61), D3(62), DSHARP3(63), E3(64), F3(65), FSHARP3(66), G3(67), GSHARP3(68), A3(69), ASHARP3(70), B3(71),
        C4(72), CSHARP4(73), D4(74), DSHARP4(75), E4(76), F4(77), FSHARP4(78), G4(79), GSHARP4(80), A4(81), ASHARP4(82), B4(83),
        C5(84), CSHARP5(85), D5(86), DSHARP5(87), E5(88), F5(89), FSHARP5(90), G5(91), GSHARP5(92), A5(93), ASHARP5(94), B5(95),
        C6(96), CSHARP6(97), D6(98), DSHARP6(99), E6(100), F6(101), FSHARP6(102), G6(103), GSHARP6(104), A6(105), ASHARP6(106), B6(107),
        C7(108), CSHARP7(109), D7(110), DSHARP7(111), E7(112), F7(113), FSHARP7(114), G7(115), GSHARP7(116), A7(117), ASHARP7(118), B7(119),
        C8(120), CSHARP8(121), D8(122), DSHARP8(123), E8(124), F8(125), FSHARP8(126), G8(127);

        companion object {
            fun from(index: Int): CommonKey? = values().getOrNull(index)

            /** Out-of-range indices are clamped to the first or last key. */
            fun safeFrom(index: Int): CommonKey = values()[index.coerceIn(0, values().size - 1)]
        }
    }
}
