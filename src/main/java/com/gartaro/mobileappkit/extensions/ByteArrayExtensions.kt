/*
 * Extension functions that render a byte array as readable text for logs: a one-line list of hex
 * values with optional decimal and printable-character forms, or a multi-line table with
 * fixed-width columns. Each byte is masked with 0xFF so signed bytes print as 0..255.
 */
package com.gartaro.mobileappkit.extensions

import kotlin.math.min

const val BYTE_ARRAY_EXTENSIONS_LOG_TAG = "ByteArrayExtensions"

/**
 * ByteArray.toShortDump
 *
 * @return A string with the content under the pattern: [ 0x33 = 51, 0x32 = 50, 0x31 = 49, 0x30 = 48, 0x2f = 47, 0x2e = 46, 0x2d = 45, 0x2c = 44, 0x2b = 43, 0x2a = 42]
 */
fun ByteArray.toShortDump(includeDecimal: Boolean = true, includeCharacter: Boolean = false): String {
    var stringBuilder = StringBuilder("[")

    // Empty before the first byte and a comma afterwards, so separators fall only between entries;
    // an empty array gives "[ ]".
    var prefix = ""

    for (byte in this) {

        stringBuilder.append(prefix)

        // Masking turns a negative byte into its unsigned value, e.g. -1 becomes 255 and prints as
        // 0xff.
        val intValue = byte.toInt() and 0xFF

        stringBuilder.append(String.format(" 0x%02x", intValue))

        if (includeDecimal) {
            stringBuilder.append(" = ").append(intValue.toString())
        }

        if (includeCharacter) {
            // Only printable ASCII 32..126 is appended; control and high bytes get no character
            // part.
            if (intValue in 32 until 127) {
                stringBuilder.append(" '").append(intValue.toChar()).append("'")
            }
        }

        prefix = ","
    }

    stringBuilder.append(" ]")

    return stringBuilder.toString()
}

/**
 * ByteArray.toFullDump
 *
 * @return A full dump for a binary content.
 */
fun ByteArray.toFullDump(numberOfColumns: Int = 16): String {

    val stringBuffer = StringBuffer("[\n")

    // Each pass emits a block of up to numberOfColumns bytes as four aligned rows: index, hex,
    // decimal and character. numberOfColumns must be positive, since step throws on zero or
    // negative values.
    for (startIndex in 0 until this.size step numberOfColumns) {

        // Last index of the block, clipped for a short final block: with size 20 and 16 columns
        // the second block covers 16..19.
        val endIndex = min(this.size, (startIndex + numberOfColumns)) - 1

        //data position line
        for (byteIndex in startIndex..endIndex) {
            // Every cell in all four rows is 8 characters wide, so the columns line up.
            stringBuffer.append(String.format("  %4d  ", byteIndex))
        }
        stringBuffer.append("\n")

        //data line in Hexa
        for (byteIndex in startIndex..endIndex) {
            stringBuffer.append(String.format("  0x%02x  ", (this[byteIndex]).toInt() and 0xFF))
        }
        stringBuffer.append("\n")

        //data line in decimal
        for (byteIndex in startIndex..endIndex) {
            stringBuffer.append(String.format("  %4d  ", (this[byteIndex]).toInt() and 0xFF))
        }
        stringBuffer.append("\n")

        //character line
        for (byteIndex in startIndex..endIndex) {

            var intValue = (this[byteIndex]).toInt() and 0xFF

            // Non-printable bytes become a space so the cell still takes 8 characters.
            stringBuffer.append(
                String.format(
                    "  %4c  ",
                    if (intValue in 32 until 127) {
                        intValue.toChar()
                    } else {
                        ' '
                    }
                )
            )
        }

        stringBuffer.append("\n\n")
    }

    stringBuffer.append("]")

    return stringBuffer.toString()
}
