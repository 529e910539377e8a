/*
 * A WorkManager coroutine worker that takes a key from its input data, loads the JSON string
 * stored under that key in the encrypted "LinkedWorker" store, parses it into a string-to-string
 * map and uploads it through a LinkingClient. All of this runs on the IO dispatcher. A null upload
 * response ends as failure, and so does a missing key or stored entry. Anything thrown is logged
 * and turns into a retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.reflect.TypeToken
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.web.LinkingClient
import com.microblink.linking.web.LinkingClientImpl
import com.microblink.logcat.LogcatManager
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProductIntelWorker(
    private val context: Context,
    private val parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    private val uploader: LinkingClient = LinkingClientImpl(context.applicationContext)

    override suspend fun doWork(): Result =
        try {
            withContext(Dispatchers.IO) {
                // The store is built fresh on each run, so the data must already have been written
                // under this key in the same store before the work runs.
                parameters.inputData.getString("ProductIntelLogKey")?.let { key ->
                    WorkerStoreImpl(
                        context.applicationContext,
                        SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE),
                        "LinkedWorker",
                    ).data(key)?.let { json ->
                        val productIntelLogs: Map<String, String> =
                            SerializationUtils.gson.fromJson(
                                json,
                                object : TypeToken<Map<String, String>>() {}.type,
                            )
                        // Only a null response counts as failure; any non-null response is
                        // success, whatever it holds.
                        val response = uploader.sendParameters(productIntelLogs)
                        return@withContext if (response == null) {
                            Result.failure()
                        } else {
                            Result.success()
                        }
                    }
                }
                // Reached when the input has no key or the store has nothing under it, and
                // WorkManager does not retry a failure.
                return@withContext Result.failure()
            }
        } catch (ex: Throwable) {
            LogcatManager.event().exception { ex }
            // Every throwable becomes a retry rather than a failure, including a Gson parse error
            // on malformed JSON.
            Result.retry()
        }
}
