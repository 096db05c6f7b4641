/*
 * Treats any nonzero byte as true, matching Boolean.asByte's 1/0 encoding.
 */
package com.gartaro.mobileappkit.extensions

fun Byte.asBoolean(): Boolean = toInt() != 0
