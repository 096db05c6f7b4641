/*
 * Maps numeric diagnostics-priority codes to named levels. fromCodeOrThrow needs an exact match
 * among the entries, so 0x40 gives DpMed while 0x20 throws IllegalArgumentException.
 */
package com.gartaro.mobileappkit.artnet.messages

enum class DiagnosticsPriority(val code: Int) {
    Everything(0x00),
    DpLow(0x10),
    DpMed(0x40),
    DpHigh(0x80),
    DpCritical(0xe0),
    DpVolatile(0xf0)
    ;

    companion object {
        const val LOG_TAG = "DiagnosticsPriority"

        fun fromCodeOrThrow(soughtCode: Int): DiagnosticsPriority {
            return values().firstOrNull { possibleDp ->
                possibleDp.code == soughtCode
            } ?: throw IllegalArgumentException("Unrecognised diagnostics priority code : $soughtCode")
        }
    }
}
