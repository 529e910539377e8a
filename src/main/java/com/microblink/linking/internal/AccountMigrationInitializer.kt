/*
 * Runs the account migration once during AndroidX App Startup, logging any exception instead of
 * letting it abort startup.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer
import com.microblink.digital.analytics.internal.DigitalAnalyticsInitializer
import com.microblink.linking.migration.AccountMigrator
import com.microblink.logcat.LogcatManager
import com.microblink.logcat.internal.LoggingInitializer

@Keep
class AccountMigrationInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        runCatching {
            AccountMigrator(context).migrate()
        }.onFailure { exception ->
            LogcatManager.event().exception { exception }
        }
    }

    /**
     * App Startup initializes WorkManager, digital analytics and logging before create, so all
     * three are ready when the migrator runs.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        WorkManagerInitializer::class.java,
        DigitalAnalyticsInitializer::class.java,
        LoggingInitializer::class.java
    )
}
