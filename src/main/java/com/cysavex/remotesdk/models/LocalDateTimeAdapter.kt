/*
 * Lets Moshi read and write Date values as strings in the pattern below, using the default locale.
 * One formatter is shared by all instances, so each use is synchronized.
 */
package com.cysavex.remotesdk.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocalDateTimeAdapter {
    /**
     * Locking is needed because SimpleDateFormat keeps mutable state and is not safe for
     * concurrent use.
     */
    @ToJson fun toJson(value: Date): String = synchronized(FORMATTER) { FORMATTER.format(value) }

    @FromJson @Throws(ParseException::class)
    fun fromJson(value: String): Date = synchronized(FORMATTER) { FORMATTER.parse(value) }

    companion object {
        private val FORMATTER = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
    }
}
