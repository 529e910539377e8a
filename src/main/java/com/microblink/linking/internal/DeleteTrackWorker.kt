/*
 * Deletes one stored tracking entry in the background. The key comes from the work input, and a
 * TrackingRepository built on the application context and the shared SDK instance removes it on
 * the IO dispatcher.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.Scopes
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.common.TrackingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteTrackWorker(
    private val context: Context,
    private val workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    init { NativeLibraryLoader.loadNativeLibrary() }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                // A missing key ends the job as failed rather than retried, because the same input
                // data would come back on every rerun.
                val key = workerParameters.inputData.getString("TrackInfoKey") ?: return@withContext Result.failure()
                val repository = TrackingRepository(
                    context.applicationContext,
                    BlinkReceiptLinkingSdk.sdk(),
                    Scopes.applicationScope
                )
                repository.deleteTrack(key)
                Result.success()
            }
        } catch (e: Throwable) {
            // Any error from building the repository or deleting the entry asks WorkManager to
            // rerun the job later.
            Result.retry()
        }
    }
}
