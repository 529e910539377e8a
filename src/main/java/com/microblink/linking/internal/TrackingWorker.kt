/*
 * Pulls pending tracking data from TrackingRepository on the IO dispatcher, turns each key/value
 * entry into a TrackingItem and inserts it into ReceiptTrackStore. Entries that fail to parse are
 * dropped one by one. Any other error makes WorkManager retry the whole job.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.Scopes
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.RetailerIds
import com.microblink.linking.common.TrackingItem
import com.microblink.linking.common.ReceiptTrackStore
import com.microblink.linking.common.TrackingJsonConverter
import com.microblink.linking.common.TrackingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrackingWorker(
    private val context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    init { NativeLibraryLoader.loadNativeLibrary() }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                // The store and the repository both use the application context and the same SDK
                // instance.
                val store = ReceiptTrackStore(
                    context.applicationContext,
                    BlinkReceiptLinkingSdk.sdk()
                )
                val repository = TrackingRepository(
                    context.applicationContext,
                    BlinkReceiptLinkingSdk.sdk(),
                    Scopes.applicationScope
                )
                repository.fetchTrackingData()
                    .map {
                        // Keys begin with the retailer id, followed by "-"; unparsable entries are skipped
                        try {
                            // For example, the key "12-abc" splits into "12" and "abc", so 12 is
                            // passed to RetailerIds.toRetailerType. The value is stored both
                            // converted and unchanged. A key like "x-1" fails in toInt and becomes
                            // null.
                            TrackingItem(
                                RetailerIds.toRetailerType(it.key.split("-").first().toInt()),
                                it.key, TrackingJsonConverter.convert(it.value), it.value
                            )
                        } catch (e: Throwable) { null }
                    }
                    .filterNotNull()
                    .forEach { store.insert(it) }
                Result.success()
            }
        } catch (e: Throwable) {
            // Failures in fetching or inserting reach this point, while parse failures for single
            // entries do not, and both kinds of failure that arrive here ask for a rerun.
            Result.retry()
        }
    }
}
