/*
 * Backs order storage with a preferences DataStore named "orders", and reads the default display's
 * metrics through the window manager, returning null and logging the exception if any step throws.
 */
package com.microblink.linking.internal

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.microblink.logcat.LogcatManager

/** Provides orders data store. */
val Context.ordersDataStore: DataStore<Preferences> by preferencesDataStore(name = "orders")

/** Provides the display metrics or null if querying them fails. */
internal fun Context.toDisplayMetrics(): DisplayMetrics? = runCatching {
    // The empty metrics object is filled in place by getMetrics and then returned by also.
    DisplayMetrics()
        .also { metrics ->
            val windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
        }
}.onFailure {
    // Any throw, including a failed cast, is logged here and turned into null by getOrNull.
    LogcatManager.event().exception {
        it
    }
}.getOrNull()?.also {
    // Runs only on success, because the null-safe call skips a null result.
    LogcatManager.event().debug {
        "display metrics $it"
    }
}
