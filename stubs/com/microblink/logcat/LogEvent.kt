// Stand-in for the maker's logcat library (com.microblink.logcat.LogEvent): one log sink.
// A message or error may come as a supplier of another supplier; it is unwrapped before it is logged.
package com.microblink.logcat

import android.util.Log

interface LogEvent {

    fun debug(message: () -> Any?)

    fun exception(supplier: () -> Any?)

    companion object {
        val NONE: LogEvent = object : LogEvent {
            override fun debug(message: () -> Any?) = Unit
            override fun exception(supplier: () -> Any?) = Unit
        }
    }
}

internal class AndroidLogEvent(private val tag: String) : LogEvent {

    override fun debug(message: () -> Any?) {
        when (val value = unwrap(message)) {
            is Throwable -> Log.d(tag, value.message, value)
            else -> Log.d(tag, value.toString())
        }
    }

    override fun exception(supplier: () -> Any?) {
        when (val value = unwrap(supplier)) {
            is Throwable -> Log.e(tag, value.message, value)
            else -> Log.e(tag, value.toString())
        }
    }

    private fun unwrap(supplier: () -> Any?): Any? {
        var value: Any? = supplier()
        while (value is Function0<*>) {
            value = value.invoke()
        }
        return value
    }
}
