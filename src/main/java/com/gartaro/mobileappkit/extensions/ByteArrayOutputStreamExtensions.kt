package com.gartaro.mobileappkit.extensions

import java.io.ByteArrayOutputStream

internal const val BYTE_ARRAY_OUTPUT_STREAM_EXTENSIONS_LOG_TAG =
    "ByteArrayOutputStreamExtensions"

/**
 * Shift per byte: writeLEInt(0x1234, 2) writes 0x34 then 0x12, while writeBEInt writes 0x12 then
 * 0x34.
 */
internal const val BITS_PER_BYTE = 8

/**
 * Writes the lowest [numberOfBytes] bytes of an [Int] with little-endian byte order
 */
fun ByteArrayOutputStream.writeLEInt(value: Int, numberOfBytes: Int) {
    (0 until numberOfBytes).forEach { write((value shr (it * BITS_PER_BYTE)) and 0xFF) }
}

/**
 * Writes the lowest [numberOfBytes] bytes of an [Int] with big-endian byte order
 */
fun ByteArrayOutputStream.writeBEInt(value: Int, numberOfBytes: Int) {
    (numberOfBytes - 1 downTo 0).forEach { write((value shr (it * BITS_PER_BYTE)) and 0xFF) }
}

/**
 * Writes the lowest [numberOfBytes] bytes of a [Long] with little-endian byte order
 */
fun ByteArrayOutputStream.writeLELong(value: Long, numberOfBytes: Int) {
    (0 until numberOfBytes).forEach { write((value shr (it * BITS_PER_BYTE)).toInt() and 0xFF) }
}

/**
 * Always writes exactly numberOfBytes bytes. A longer value is cut, and a shorter one is followed
 * by zeros: a 3-byte value with numberOfBytes 5 gives the 3 bytes plus 2 zero bytes.
 */
fun ByteArrayOutputStream.writeBytesOptionallyPadded(value: ByteArray, numberOfBytes: Int) {
    if (numberOfBytes <= value.size) {
        write(value, 0, numberOfBytes)
    } else {
        write(value)
        writePadding(numberOfBytes - value.size)
    }
}

/**
 * Writes a [String] as UTF-8. Its encoded bytes are cut to [bytesRequired] bytes if longer, or followed by
 * zero bytes for the missing bytes if shorter.
 */
fun ByteArrayOutputStream.writeString(
    value: String,
    bytesRequired: Int = value.toByteArray().size,
) {
    val bytes = value.toByteArray()
    when {
        bytesRequired < bytes.size -> {
            write(bytes, 0, bytesRequired)
        }
        bytesRequired > bytes.size -> {
            write(bytes)
            writePadding(bytesRequired - bytes.size)
        }
        else -> {
            write(bytes)
        }
    }
}

/**
 * A new ByteArray is all zeros. A negative numberOfBytes throws instead of writing nothing.
 */
fun ByteArrayOutputStream.writePadding(numberOfBytes: Int) {
    write(ByteArray(numberOfBytes))
}
