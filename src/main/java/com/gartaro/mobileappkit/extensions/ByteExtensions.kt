package com.gartaro.mobileappkit.extensions

internal const val BYTE_ARRAY_EXTENSIONS_LOG_TAG = "ByteArrayExtensions"

fun ByteArray.toShortDump(
    includeDecimal: Boolean = true,
    includeCharacter: Boolean = false
): String {
    // Empty before the first byte, so there is no leading comma: byteArrayOf(10) gives "[ 0x0a =
    // 10 ]".
    var separator = ""
    return StringBuilder("[").apply {
        forEach {
            // Masking keeps negative bytes in 0..255, so -1 prints as 0xff = 255.
            val b = it.toInt() and 0xff
            append(separator)
            append(String.format(" 0x%02x", b))
            if (includeDecimal) append(" = ").append(b.toString())
            if (includeCharacter && b in 32..126) append(" ").append("'${b.toChar()}'")

            separator = ","
        }
    }.append(" ]").toString()
}

fun ByteArray.toFullDump(numberOfColumns: Int = 16): String {
    val result = StringBuffer("[\n")

    // Each block prints four rows (index, hex, decimal, printable character). The last block may
    // be shorter, and an empty array gives "[\n]".
    for (start in 0 until size step numberOfColumns) {
        val end = Math.min(size, start + numberOfColumns) - 1

        for (i in start..end) {
            result.append(String.format("  %4d  ", i))
        }
        result.append("\n")

        for (i in start..end) {
            result.append(String.format("  0x%02x  ", get(i).toInt() and 0xff))
        }
        result.append("\n")

        for (i in start..end) {
            result.append(String.format("  %4d  ", get(i).toInt() and 0xff))
        }
        result.append("\n")

        for (i in start..end) {
            val b = get(i).toInt() and 0xff
            val c = if (b in 32..126) b.toChar() else ' '
            result.append(String.format("  %4c  ", c))
        }
        result.append("\n\n")
    }

    result.append("]")
    return result.toString()
}

fun Byte.asBoolean(): Boolean = toInt() != 0
