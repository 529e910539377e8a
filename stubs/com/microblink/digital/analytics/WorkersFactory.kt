// Stand-in for the maker's analytics library (com.microblink.digital.analytics.WorkersFactory): the
// install-tracking upload has no worker here, so tracking() only logs the request.
package com.microblink.digital.analytics

import android.content.Context
import android.util.Log

object WorkersFactory {
    fun create(context: Context): Workers = Workers(context.applicationContext)
}

class Workers internal constructor(private val context: Context) {
    fun tracking() {
        Log.i("Tracks", "install tracking of ${context.packageName}")
    }
}
