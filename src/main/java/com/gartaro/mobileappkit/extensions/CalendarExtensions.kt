/*
 * Reads epoch milliseconds from Calendars; a null Calendar yields nullValue.
 */
package com.gartaro.mobileappkit.extensions

import java.util.Calendar

internal const val CALENDAR_EXTENSIONS_LOG_TAG = "CalendarExtensions"

fun Calendar?.toUTCMillis(nullValue: Long = 0L): Long {
    return this?.timeInMillis ?: nullValue
}

/**
 * Negative when otherCalendar is earlier than this one.
 */
fun Calendar.millisecondsUntil(otherCalendar: Calendar): Long {
    return otherCalendar.timeInMillis - timeInMillis
}
