package com.gartaro.mobileappkit.utils

import android.os.Build
import android.util.Log

/**
 * Class responsible for the logging of various log levels.
 * */
object Logger {

    //  Maximal length of the tag passed to the Android logging API.
    const val MAX_TAG_LENGTH = 23

    //  The minimal API level that has removed the limit on the length of the tag passed to the Android logging API
    const val NO_MAX_TAG_LIMIT_SDK_VERSION = 26

    /**
     * Determines if the log of the given [level] should be shown.
     * @param tag log tag.
     * @param level log e.g. [Log.DEBUG]
     * @return `true` if the log should be shown otherwise `false`.
     * */
    private fun isLoggable(tag: String, level: Int): Boolean {
        // Levels from INFO upwards skip Log.isLoggable and are always written. The length check
        // matters because Log.isLoggable rejects tags over 23 characters below API 26. Tags coming
        // from log are already cut to MAX_TAG_LENGTH, so for them it always passes.
        return (Build.VERSION.SDK_INT >= NO_MAX_TAG_LIMIT_SDK_VERSION || tag.length <= MAX_TAG_LENGTH) &&
                (level >= Log.INFO || Log.isLoggable(tag, level))
    }

    private fun String.asSafeLogTag(): String {
        // Cuts tags on every API level, including 26 and up. A 30-character tag keeps its first 23
        // characters, and shorter or empty tags pass unchanged. coerceAtMost keeps substring in
        // range.
        return substring(0, length.coerceAtMost(MAX_TAG_LENGTH))
    }

    /**
     * Logs the stack trace for the [message].
     * @param tag log tag.
     * @param message the message that will appear in the log.
     * @param loggingFunction log function for the given stack trace.
     * */
    private fun logStackTrace(tag: String, message: String, loggingFunction: (String, String, Throwable) -> Int) {
        // The same text is used as both the log message and the exception message.
        val logMessage = "=== This is not an error. Stack trace for $message : ==="
        try {
            // The exception records the call stack where it is created, which includes the public
            // logX caller. It is only used to print that trace.
            throw RuntimeException(logMessage)
        } catch (e: Exception) {
            loggingFunction.invoke(tag, logMessage, e)
        }
    }

    /**
     * Logs a [message] in the [logLevel] log.
     * Levels from INFO upwards are always written, lower levels only if they are enabled for the tag
     * (see [Log.VERBOSE], [Log.DEBUG], [Log.INFO], [Log.WARN], [Log.ERROR]).
     * @param logLevel the log level in which the message will be logged.
     * @param tag the tag of the log (will be processed by [asSafeLogTag]).
     * @param message the message to display.
     * @param cause the exception to log (will be printed only if logging is enabled).
     * @param displayStackTrace if  `true`, the stack trace will be added to the logged message,
     * please note that this causes a performance overhead.
     * @param normalLoggingFunction the function used for logging when [cause] is `null`.
     * @param errorLoggingFunction the function used for logging when [cause] is not `null` or
     * when [displayStackTrace] is `true`.
     * */
    private fun log(
        logLevel: Int,
        tag: String,
        message: String,
        cause: Throwable? = null,
        displayStackTrace: Boolean = false,
        normalLoggingFunction: (String, String) -> Int,
        errorLoggingFunction: (String, String, Throwable) -> Int
    ) {
        val safeTag = tag.asSafeLogTag()
        if (isLoggable(safeTag, logLevel)) {
            // A given cause is printed with its own trace, and displayStackTrace is ignored in
            // that case.
            if (cause != null) {
                errorLoggingFunction.invoke(safeTag, message, cause)
            } else {
                normalLoggingFunction.invoke(safeTag, message)
                // The trace is written as a second entry after the plain message, at the same
                // level and under the same tag.
                if (displayStackTrace) {
                    logStackTrace(safeTag, message, errorLoggingFunction)
                }
            }
        }
    }

    /**
     * Logs the [message] in the debug log.
     * @param tag the tag of the log.
     * @param message the message to display.
     * @param cause the exception to log.
     * @param displayStackTrace if  `true`, the stack trace will be added for this log, this causes
     * a performance overhead.
     * */
    @JvmStatic
    fun logD(tag: String, message: String, cause: Throwable? = null, displayStackTrace: Boolean = false) {
        // Log::d is passed twice. Each parameter's function type picks the matching Log.d
        // overload: two arguments without a throwable, three with one.
        log(Log.DEBUG, tag, message, cause, displayStackTrace, Log::d, Log::d)
    }

    /**
     * Logs the [message] in the debug log without an exception or stack trace.
     * */
    @JvmStatic
    fun logD(tag: String, message: String) {
        // Java sees only the full four-argument form of the method above, which has no
        // @JvmOverloads. This gives Java callers a two-argument form. Kotlin picks this one over
        // the defaulted version.
        log(Log.DEBUG, tag, message, null, false, Log::d, Log::d)
    }

    /**
     * Logs the [message] in the verbose log.
     * @param tag the tag of the log.
     * @param message the message to display.
     * @param cause the exception to log.
     * @param displayStackTrace if  `true`, the stack trace will be added for this log, this causes
     * a performance overhead.
     * */
    @JvmStatic
    fun logV(tag: String, message: String, cause: Throwable? = null, displayStackTrace: Boolean = false) {
        log(Log.VERBOSE, tag, message, cause, displayStackTrace, Log::v, Log::v)
    }

    /**
     * Logs the [message] in the verbose log without an exception or stack trace.
     * */
    @JvmStatic
    fun logV(tag: String, message: String) {
        log(Log.VERBOSE, tag, message, null, false, Log::v, Log::v)
    }

    /**
     * Logs a [message] in the info log.
     * @param tag the tag of the log.
     * @param message the message to display.
     * @param cause the exception to log.
     * @param displayStackTrace if  `true`, the stack trace will be added for this log, this causes
     * a performance overhead.
     * */
    @JvmStatic
    fun logI(tag: String, message: String, cause: Throwable? = null, displayStackTrace: Boolean = false) {
        log(Log.INFO, tag, message, cause, displayStackTrace, Log::i, Log::i)
    }

    /**
     * Logs a [message] in the info log without an exception or stack trace.
     * */
    @JvmStatic
    fun logI(tag: String, message: String) {
        log(Log.INFO, tag, message, null, false, Log::i, Log::i)
    }

    /**
     * Logs a [message] in the warning log.
     * @param tag the tag of the log.
     * @param message the message to display.
     * @param cause the exception to log.
     * @param displayStackTrace if  `true`, the stack trace will be added for this log, this causes
     * a performance overhead.
     * */
    @JvmStatic
    fun logW(tag: String, message: String, cause: Throwable? = null, displayStackTrace: Boolean = false) {
        log(Log.WARN, tag, message, cause, displayStackTrace, Log::w, Log::w)
    }

    /**
     * Logs a [message] in the warning log without an exception or stack trace.
     * */
    @JvmStatic
    fun logW(tag: String, message: String) {
        log(Log.WARN, tag, message, null, false, Log::w, Log::w)
    }

    /**
     * Logs a [message] in the error log.
     * @param tag the tag of the log.
     * @param message the message to display.
     * @param cause the exception to log.
     * @param displayStackTrace if  `true`, the stack trace will be added for this log, this causes
     * a performance overhead.
     * */
    @JvmStatic
    fun logE(tag: String, message: String, cause: Throwable? = null, displayStackTrace: Boolean = false) {
        log(Log.ERROR, tag, message, cause, displayStackTrace, Log::e, Log::e)
    }

    /**
     * Logs a [message] in the error log without an exception or stack trace.
     * */
    @JvmStatic
    fun logE(tag: String, message: String) {
        log(Log.ERROR, tag, message, null, false, Log::e, Log::e)
    }

    /**
     * Logs a [message] together with the given [throwable] in the error log.
     * */
    @JvmStatic
    fun logE(tag: String, message: String, throwable: Throwable) {
        // Gives Java callers a three-argument form. It always takes the branch that logs the
        // throwable.
        log(Log.ERROR, tag, message, throwable, false, Log::e, Log::e)
    }
}
