/*
 * Runs as a WorkManager coroutine job that sends one stored log message. It reads a storage id
 * from the input data and loads the matching JSON from a worker store over account-linking secure
 * storage. It parses that JSON into a LogMessage with the shared Gson instance and passes it to
 * the linking client. A missing id or entry, or a null response, ends in failure; any thrown error
 * asks for a retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.web.LinkingClient
import com.microblink.linking.web.LinkingClientImpl
import com.microblink.linking.web.LogMessage
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogWorker(
    private val context: Context,
    private val parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    private val linkingRepository: LinkingClient = LinkingClientImpl(context.applicationContext)

    override suspend fun doWork(): Result {
        return try {
            // Storage reads and the network call run on the IO dispatcher. The early returns use
            // the withContext label, so they leave only this block and become the result of
            // doWork.
            withContext(Dispatchers.IO) {
                val workerStorageId = parameters.inputData.getString(WORKER_STORAGE_ID)
                    ?: return@withContext Result.failure()

                val workerStore = WorkerStoreImpl(
                    context.applicationContext,
                    SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE),
                    WORKER_PREFIX
                )

                val logMessageString =
                    workerStore.data(workerStorageId)
                        ?: return@withContext Result.failure()

                val logMessage =
                    SerializationUtils.gson.fromJson(logMessageString, LogMessage::class.java)

                val logResponse = linkingRepository.sendLogMessage(logMessage)
                if (logResponse == null) {
                    Result.failure()
                } else {
                    Result.success()
                }
            }
        } catch (ex: Throwable) {
            Result.retry()
        }
    }

    companion object {
        /**
         * Id under which data is stored.
         */
        internal const val WORKER_STORAGE_ID = "LinkingLogKey"

        private const val WORKER_PREFIX = "LinkedWorker"
    }

}
