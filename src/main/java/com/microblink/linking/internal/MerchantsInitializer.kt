/*
 * AndroidX Startup initializer that queues one MerchantsWorker job at app start, once WorkManager
 * is ready. The job runs only on a connected network and retries with exponential backoff from 5
 * minutes. Each create call enqueues a new request, and any enqueue failure is logged instead of
 * thrown.
 */
package com.microblink.linking.internal

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.startup.Initializer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import java.util.concurrent.TimeUnit

@Keep
internal class MerchantsInitializer : Initializer<Unit> {
    @SuppressLint("UnsafeOptInUsageError")
    private fun enqueueWork(context: Context) {
        // If getInstance or enqueue throws, for example because WorkManager is not set up, the
        // error is only logged, so app startup goes on.
        runCatching {
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequest.Builder(MerchantsWorker::class.java)
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
                    .build()
            )
        }.onFailure {
            Log.e(TAG, "$it")
        }
    }

    /**
     * Listing WorkManagerInitializer makes Startup run it first, so the getInstance call above can
     * find an initialized WorkManager.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(WorkManagerInitializer::class.java)

    override fun create(context: Context) = enqueueWork(context)

    private companion object {
        private const val TAG = "MerchantsInitializer"
    }
}
