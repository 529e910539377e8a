// Stand-in for the maker's logcat library (com.microblink.logcat.internal.LoggingInitializer): the
// start-up step of logging; LogcatManager needs no set-up, so create does nothing.
package com.microblink.logcat.internal

import android.content.Context
import androidx.startup.Initializer

class LoggingInitializer : Initializer<Unit> {

    override fun create(context: Context) = Unit

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
