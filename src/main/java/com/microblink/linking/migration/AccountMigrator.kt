package com.microblink.linking.migration

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.microblink.linking.internal.AccountMigrationWorker

/**
 * Marks stored identities without a verification status as verified, in the background.
 */
internal class AccountMigrator(private val context: Context) {

    /**
     * Only enqueues a one-time request and returns; identities change later, when
     * AccountMigrationWorker runs. No unique work name is used, so each call enqueues another
     * request.
     */
    fun migrate() {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.Builder(AccountMigrationWorker::class.java).build())
    }
}
