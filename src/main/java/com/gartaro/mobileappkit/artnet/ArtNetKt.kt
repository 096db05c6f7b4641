package com.gartaro.mobileappkit.artnet

/**
 * Checks to see if this is targeting input.
 */
fun Byte.isInputPortType(): Boolean = (toInt() and 0b0100_0000) != 0

/**
 * Checks to see if this is targeting output.
 */
fun Byte.isOutputPortType(): Boolean = (toInt() and 0b1000_0000) != 0

/**
 * DMX512 protocol type
 */
fun Byte.isDMX512PortType(): Boolean = (toInt() and 0b0001_1111) == 0

/**
 * MIDI protocol type
 */
fun Byte.isMIDIPortType(): Boolean = (toInt() and 0b0001_1111) == 1

/**
 * Avab protocol type
 */
fun Byte.isAvabPortType(): Boolean = (toInt() and 0b0001_1111) == 2

/**
 * ColortranCMX protocol type
 */
fun Byte.isColortranCMXPortType(): Boolean = (toInt() and 0b0001_1111) == 3

/**
 * ADB625 protocol type
 */
fun Byte.isADB625PortType(): Boolean = (toInt() and 0b0001_1111) == 4

/**
 * Art-Net protocol type
 */
fun Byte.isArtNetPortType(): Boolean = (toInt() and 0b0001_1111) == 5

/**
 * DALI protocol type
 */
fun Byte.isDALIPortType(): Boolean = (toInt() and 0b0001_1111) == 6
