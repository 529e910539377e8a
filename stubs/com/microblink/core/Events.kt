// Stand-in for the maker's core library (com.microblink.core.Events): the core logger, which writes
// errors to android.util.Log; NONE drops them.
package com.microblink.core

import android.util.Log

interface Events {

    fun throwable(supplier: () -> Throwable) {
        supplier().let { Log.e("Events", it.message, it) }
    }

    companion object {
        val NONE: Events = object : Events {
            override fun throwable(supplier: () -> Throwable) = Unit
        }
    }
}
