// Stand-in for the maker's core library (com.microblink.core.BlinkReceiptCoreSdk, InitializeCallback,
// Storage): holds the application context and opens named SharedPreferences.
package com.microblink.core

import android.content.Context
import android.content.SharedPreferences

object BlinkReceiptCoreSdk {

    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun applicationContext(): Context? = context

    @JvmStatic
    fun packageName(context: Context): String = context.packageName
}

interface InitializeCallback {

    fun onComplete()

    fun onException(throwable: Throwable)
}

object Storage {

    @JvmStatic
    fun get(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
