/*
 * Runs as a WorkManager job that reads serialized ScanResults JSON from encrypted worker storage
 * under the key given in the input data. It parses the JSON with Gson and posts it through a
 * ScanResultUploader built from the country code, session id and linking flag in that same input
 * data. doWork moves the work onto the IO dispatcher, and runWork picks failure, success or retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.microblink.core.ScanResults
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.web.ScanResultManager
import com.microblink.linking.web.ScanResultUploader
import com.microblink.logcat.LogcatManager
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Worker that loads stored scan results by the input key and uploads them.
 */
class SummaryWorker(
  private val context: Context,
  private val parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

  /**
   * Any exception thrown inside runWork, such as a bad JSON parse or a storage error, becomes a
   * retry rather than a failure.
   */
  override suspend fun doWork() =
    runCatching {
      withContext(Dispatchers.IO) {
        runWork()
      }
    }.getOrElse { Result.retry() }

  private suspend fun runWork(): Result {
    // Without a key nothing can be looked up, so the job fails for good instead of retrying.
    val key = parameters.inputData.getString("ScanResultsKey") ?: return Result.failure()

    val workerStore = WorkerStoreImpl(
      context.applicationContext,
      SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE),
      "LinkedWorker"
    )

    val json = workerStore.data(key) ?: return Result.failure()
    // Falls back to "US" and an empty session id when these inputs are absent.
    val countryCode = parameters.inputData.getString("ScanResultsCountryCode") ?: "US"
    val sessionId = parameters.inputData.getString("ScanResultsSessionId") ?: ""

    val scanResultManager: ScanResultManager = ScanResultUploader(
      applicationContext,
      countryCode,
      sessionId,
      parameters.inputData.getBoolean("ScanResultsLinking", false)
    )

    val scanResults = SerializationUtils.gson.fromJson(json, ScanResults::class.java)
    // getOrNull maps a failed post to null, which leads to the retry below.
    val scanIds = scanResultManager.postResults(scanResults).getOrNull()

    if (scanIds != null) {
      LogcatManager.event().debug { "summary results in worker $scanIds" }
      return Result.success()
    }

    return Result.retry()
  }
}
