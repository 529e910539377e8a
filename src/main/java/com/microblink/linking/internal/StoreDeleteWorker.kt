/*
 * A WorkManager coroutine worker that deletes one entry, named by the key in its input data, from
 * the encrypted "LinkedWorker" store on the IO dispatcher. It returns success once the delete call
 * returns, failure when the input has no key, and retry when anything throws.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StoreDeleteWorker(
    private val context: Context,
    private val parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result =
        try {
            withContext(Dispatchers.IO) {
                parameters.inputData.getString("WorkerStoreKey")?.let { key ->
                    WorkerStoreImpl(
                        context.applicationContext,
                        SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE),
                        "LinkedWorker",
                    ).delete(key)
                    return@withContext Result.success()
                }
                // Reached only when the input has no key, so nothing is deleted.
                return@withContext Result.failure()
            }
        } catch (ex: Throwable) {
            // The exception is dropped without logging, and WorkManager runs the work again later.
            Result.retry()
        }
}
