// Stand-in for the maker's core library (com.microblink.core.internal.DateUtils): clock, unit
// conversion and date formatting. Mind the argument order: dateToString(pattern, date) but
// parseDateTime(value, pattern).
package com.microblink.core.internal

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {
    fun convertMsToSec(ms: Long): Long = TimeUnit.MILLISECONDS.toSeconds(ms)

    fun now(): Date = Date()

    fun dateToString(pattern: String, date: Date?): String? =
        date?.let { runCatching { SimpleDateFormat(pattern, Locale.US).format(it) }.getOrNull() }

    fun parseDateTime(value: String?, pattern: String): Date? =
        if (value.isNullOrBlank()) null else try {
            SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(value)
        } catch (e: ParseException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
}
