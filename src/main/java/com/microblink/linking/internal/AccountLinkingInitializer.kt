/*
 * Creates the account linking database during AndroidX App Startup; any exception is caught and
 * logged instead of crashing startup.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import com.microblink.linking.internal.database.AccountLinkingDatabase
import com.microblink.logcat.LogcatManager
import com.microblink.logcat.internal.LoggingInitializer

@Keep
class AccountLinkingInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        runCatching {
            AccountLinkingDatabase.create(context)
        }.onFailure { exception ->
            LogcatManager.event().exception { exception }
        }
    }

    /**
     * App Startup runs the logging initializer first, so logging a failure in create works.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        LoggingInitializer::class.java
    )
}
