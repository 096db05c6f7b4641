package com.gartaro.mobileappkit.xhl

/**
 * Device related methods and helpers
 *
 */
object XHLDeviceUtils {

    const val LOG_TAG = "XHLDevice"

    /**
     * Will convert the BCD integer firmware number into a human readable version string
     *
     * @param firmwareVerBCD The integer number to read the BCD number from
     *
     * @return A string on format [00.00] or [0.00] depending if the highest BCD digit is set
     */
    @JvmStatic
    fun stringFromFirmwareVersionBCD(firmwareVerBCD: Int): String {
        var digit: Int
        val result = StringBuilder(5)

        // The top nibble is printed only when non-zero: 0x1234 gives "12.34" and 0x0123 gives
        // "1.23". Bits above 15 are ignored.
        digit = (firmwareVerBCD shr 12) and 0xF
        if (digit > 0) result.append(digit.toChar() + '0'.toInt())

        digit = (firmwareVerBCD shr 8) and 0xF
        // Char plus Int yields a Char, so each nibble 0..9 becomes its digit.
        result.append(digit.toChar() + '0'.toInt())
        result.append('.')

        digit = (firmwareVerBCD shr 4) and 0xF
        result.append(digit.toChar() + '0'.toInt())

        digit = firmwareVerBCD and 0xF
        result.append(digit.toChar() + '0'.toInt())

        return result.toString();
    }

    @JvmStatic
    fun getDisplayIdentifier(name: String?, displayProductName: String?): String {
        // Equal names are shown once; otherwise both present names are combined, e.g. "A (B)".
        return if (name != null && name == displayProductName) name!!
        else if (displayProductName == null) name ?: ""
        else if (name == null) displayProductName
        else name + " (" + displayProductName + ")"
    }
}
