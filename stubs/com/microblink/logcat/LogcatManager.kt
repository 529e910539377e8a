// Stand-in for the maker's logcat library (com.microblink.logcat.LogcatManager): hands out the
// process-wide LogEvent, which writes to android.util.Log.
package com.microblink.logcat

class LogcatManager private constructor() {

    companion object {
        private val events: LogEvent = AndroidLogEvent("AccountLinking")

        fun event(): LogEvent = events
    }
}
