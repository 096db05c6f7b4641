package com.gartaro.mobileappkit.extensions

const val ARRAY_LIST_EXTENSIONS_LOG_TAG = "ArrayListExtensions"

/**
 * Duplicate ArrayList of Int (or fully internal classes) to a given ArrayList
 * @param targetList The target list to duplicate the items of this list to
 * @param clearTargetFirst CLear the target list first if true, or otherwise just append to it
 */
fun ArrayList<Int>.duplicateIntsTo(targetList: ArrayList<Int>, clearTargetFirst: Boolean) {
    if (clearTargetFirst) targetList.clear()
    forEach {
        targetList.add(it)
    }
}

/**
 * Duplicate ArrayList of Int (or fully internal classes) to a new ArrayList
 * @return New ArrayList with same contents as this one
 */
fun ArrayList<Int>.duplicateInts(): ArrayList<Int> {
    // Pre-sizing the list to the source size avoids regrowth while copying.
    val targetList = ArrayList<Int>(size)
    duplicateIntsTo(targetList, false)
    return targetList
}

/**
 * Write an unsigned integer of size 1 byte to this byte array.
 */
fun ArrayList<Byte>.addUInt8(value: Int) {
    if (value < 0 || value > 255) {
        throw RuntimeException("Cannot pack $value as UInt8")
    }
    // toByte keeps the low 8 bits, so 200 is stored as -56. Readers must mask with 0xFF.
    add(value.toByte())
}

/**
 * Write a signed integer of size 1 byte to this byte array.
 */
fun ArrayList<Byte>.addSInt8(value: Int) {
    if (value < -128 || value > 127) {
        throw RuntimeException("Cannot pack $value as Int8")
    }
    add(value.toByte())
}

/**
 * Write an unsigned integer of size 2 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLEUInt16(value: Int) {
    if (value < 0 || value > 65535) {
        throw RuntimeException("Cannot pack $value as UInt16")
    }
    // Low byte first. For example, 0x1234 is written as 0x34, 0x12.
    add((0x00FF and value).toByte())
    add((value shr 8).toByte())
}

/**
 * Write a signed integer of size 2 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLESInt16(value: Int) {
    if (value < -32768 || value > 32767) {
        throw RuntimeException("Cannot pack $value as SInt16")
    }
    add((0x00FF and value).toByte())
    // shr is arithmetic, so a negative value keeps its sign in the high byte. For example, -2 is
    // written as 0xFE, 0xFF.
    add((value shr 8).toByte())
}

/**
 * Write an unsigned integer of size 3 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLEUInt24(value: Int) {
    if (value < 0 || value > 16777215) {
        throw RuntimeException("Cannot pack $value as UInt24")
    }
    add((0x0000FF and value).toByte())
    add((value shr 8).toByte())
    add((value shr 16).toByte())
}

/**
 * Write an unsigned integer of size 4 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLEUInt32(value: Int) {
    // An Int cannot exceed 0x7FFFFFFF, so only the lower half of the UInt32 range can be passed
    // here.
    if (value < 0) {
        throw RuntimeException("Cannot pack $value as UInt32")
    }
    add((0x000000FF and value).toByte())
    add((value shr 8).toByte())
    add((value shr 16).toByte())
    add((value shr 24).toByte())
}

/**
 * Write a signed integer of size 4 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLESInt32(value: Int) {
    // No range check is needed because every Int fits in 4 bytes as two's complement.
    add((0x000000FF and value).toByte())
    add((value shr 8).toByte())
    add((value shr 16).toByte())
    add((value shr 24).toByte())
}

/**
 * Write a signed integer of size 8 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLESInt64(value: Long) {
    add((0x00000000000000FFL and value).toByte())
    add((value shr 8).toByte())
    add((value shr 16).toByte())
    add((value shr 24).toByte())
    add((value shr 32).toByte())
    add((value shr 40).toByte())
    add((value shr 48).toByte())
    add((value shr 56).toByte())
}

/**
 * Write a unsigned integer of size 8 bytes little-endian to this byte array.
 */
fun ArrayList<Byte>.addLEUInt64(value: Long) {
    if (value < 0) {
        throw RuntimeException("Cannot pack $value as UInt64")
    }
    add((0x00000000000000FFL and value).toByte())
    add((value shr 8).toByte())
    add((value shr 16).toByte())
    add((value shr 24).toByte())
    add((value shr 32).toByte())
    add((value shr 40).toByte())
    add((value shr 48).toByte())
    add((value shr 56).toByte())
}

/**
 * Write a float (32 bits / 4 bytes) little-endian to this byte array.
 */
fun ArrayList<Byte>.addLEFloat(value: Float) {
    // Raw IEEE 754 bits keep NaN payloads unchanged. For example, 1.0f is 0x3F800000 and is
    // written as 00 00 80 3F.
    val i = value.toRawBits()
    addLESInt32(i)
}

/**
 * Writes a char array, with resizing to make sure the entire char array is of the required length. A string can be optionally specified.
 * @param charString the string to write to the bytes array. If null or effectively empty, then this will just pad out the entire char array.
 * @param fieldSize the total number of bytes to be written. If this number of characters is less than the string, then this will trim the extra characters off so that the field size is matched.
 * If this number of characters if more than the string, then this will just pad out the entire char array.
 */
fun ArrayList<Byte>.addChars(charString: String?, fieldSize: Int) {

    var index = 0

    // ... add as many characters as we have in the string up until we reach the field size...
    if (charString != null) {
        // Stopping at fieldSize - 1 always leaves at least one trailing zero. For example, "abc"
        // with fieldSize 3 gives 'a', 'b', 0. A fieldSize of 0 or less writes nothing.
        while (index < charString.length && index < fieldSize - 1) {
            // Each UTF-16 unit is cut to its low 8 bits. Only chars up to U+00FF keep their value.
            add(charString[index].code.toByte())
            index++
        }
    }

    // ... keep adding 0s until we reach the full length requested ...
    while (index < fieldSize) {
        add(0.toByte())
        index++
    }

}

/**
 * Adds a (short) string to a ByteArray.
 * The string is converted to UTF-8 and prefixed with a UInt8/UInt16/UInt32 length field depending
 * on max string length expected.
 * @param string The string to be added
 * @param maxLength The maximum possible length of the string
 */
fun ArrayList<Byte>.addString(string: String, maxLength: Int = 32767) {
    // The prefix counts UTF-8 bytes, not characters, so "é" has length 2.
    val bytes = string.encodeToByteArray()

    // The prefix width comes from maxLength, not from the actual size, and readers must use the
    // same maxLength to parse it. If the byte count exceeds that width's range, the add call
    // throws.
    when {
        maxLength <= 127 -> addUInt8(bytes.size)
        maxLength <= 32767 -> addLEUInt16(bytes.size)
        else -> addLEUInt32(bytes.size)
    }
    addAll(bytes.asIterable())
}
