/*
 * Holds time-unit multipliers and formats or parses date-times through a FormatType. Its GENERAL
 * entry wraps one lazily created SimpleDateFormat for yyyy-MM-dd'T'HH:mm:ss and guards every use
 * with a lock on it. The Calendar overload hands its Date to the Date overload, which delegates to
 * the format type. Parsing puts the parsed Date into a fresh Calendar.
 */
package com.gartaro.mobileappkit.utils

import com.gartaro.mobileappkit.extensions.toUTCMillis
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtils {
    // region - Constants
    const val LOG_TAG = "DateTimeUtils"

    // yyyy-MM-dd'T'HH:mm:ss
    const val GENERAL_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    // endregion

    // region - Duration Conversions
    const val NANOSECONDS_PER_MICROSECOND = 1000L
    const val NANOSECONDS_PER_MILLISECOND = 1000L * NANOSECONDS_PER_MICROSECOND // == 1_000_000
    const val MICROSECONDS_PER_SECOND = 1000L * 1000L // == 1_000_000
    const val MILLISECONDS_PER_SECOND = 1000L

    /**
     * Int times Long yields Long, so large second counts do not overflow Int, e.g. 3 gives
     * 3_000_000.
     */
    fun microsFromSeconds(seconds: Int) =
        seconds * MICROSECONDS_PER_SECOND
    fun millisFromSeconds(seconds: Int) =
        seconds * MILLISECONDS_PER_SECOND
    // endregion

    // region - FormatType
    enum class FormatType {
        GENERAL {
            // Locale.ROOT keeps output independent of the device locale; one instance is shared by
            // all callers and SimpleDateFormat is not thread-safe, hence the synchronized blocks.
            private val simpleDateFormat: SimpleDateFormat by lazy {
                SimpleDateFormat(
                    GENERAL_DATETIME_FORMAT,
                    Locale.ROOT)
            }

            override fun format(date: Date): String =
                synchronized(simpleDateFormat) { simpleDateFormat.format(date) }

            @Throws(ParseException::class)
            override fun parse(dateTimeString: String): Date? =
                synchronized(simpleDateFormat) { simpleDateFormat.parse(dateTimeString) }
        };

        abstract fun format(date: Date): String

        @Throws(ParseException::class)
        abstract fun parse(dateTimeString: String): Date?
    }
    // endregion

    // region - Formatting
    fun getCurrentDateTimeString(
        formatType: FormatType = FormatType.GENERAL): String =
        getDateTimeString(Calendar.getInstance())

    fun getDateTimeString(
        date: Date,
        formatType: FormatType = FormatType.GENERAL): String =
        formatType.format(date)

    fun getDateTimeString(
        calendar: Calendar,
        formatType: FormatType = FormatType.GENERAL): String =
        getDateTimeString(calendar.time, formatType)
    // endregion

    // region - Parsing
    @Throws(ParseException::class)
    fun parseDateTimeString(
        dateTimeString: String,
        formatType: FormatType = FormatType.GENERAL): Calendar {
        // Calendar.getInstance supplies the default time zone and locale before its time is
        // replaced by the parsed instant.
        val calendar = Calendar.getInstance()
        calendar.time = formatType.parse(dateTimeString)
        return calendar
    }
    // endregion

    // region - Utilities
    fun getCurrentUTCMillis(): Long =
        Calendar.getInstance().toUTCMillis()

    /**
     * Same body as getCurrentUTCMillis.
     */
    fun currentUTCMillis(): Long =
        Calendar.getInstance().toUTCMillis()
    // endregion
}
