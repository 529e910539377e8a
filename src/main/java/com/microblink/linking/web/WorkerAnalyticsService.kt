/*
 * Hands linking callbacks off to WorkManager. Each of the three callbacks picks a worker class,
 * the input key under which that worker looks up its payload, and any extra input values, then
 * passes them to enqueue. enqueue saves the serialized payload in the LinkedWorker store first, so
 * the work request itself carries only the payload's id.
 */
package com.microblink.linking.web

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.microblink.core.ScanResults
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.internal.LogWorker
import com.microblink.linking.internal.ProductIntelWorker
import com.microblink.linking.internal.StoreDeleteWorker
import com.microblink.linking.internal.SummaryWorker
import com.microblink.logcat.LogcatManager
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import java.util.UUID

/**
 * Stores each payload as JSON under a fresh key and enqueues the worker that reads and uploads it,
 * then StoreDeleteWorker, which deletes the payload after a successful upload.
 */
internal class WorkerAnalyticsService(private val context: Context) : LinkingCallback {

    override fun onScanResults(results: ScanResults, countryCode: String, sessionId: String, linking: Boolean) =
        enqueue(SummaryWorker::class.java, "ScanResultsKey", results) {
            // Besides the stored results id, SummaryWorker gets the country code, session id and
            // linking flag as plain input values.
            putString("ScanResultsCountryCode", countryCode).putString("ScanResultsSessionId", sessionId)
                .putBoolean("ScanResultsLinking", linking)
        }

    /**
     * The identity builder lambda adds nothing beyond the payload id.
     */
    override fun onParameters(parameters: Map<String, String>) =
        enqueue(ProductIntelWorker::class.java, "ProductIntelLogKey", parameters) { this }

    override fun onMessage(message: LogMessage) =
        enqueue(LogWorker::class.java, LogWorker.WORKER_STORAGE_ID, message) { this }

    /**
     * input runs on the builder that already holds key to id, so any extra values end up in the
     * same Data as the id.
     */
    private fun enqueue(worker: Class<out ListenableWorker>, key: String, payload: Any, input: Data.Builder.() -> Data.Builder) {
        try {
            // A random UUID gives each payload its own store key, so payloads enqueued one after
            // another do not overwrite each other.
            val id = UUID.randomUUID().toString()
            // The save comes before the chain is enqueued, so the payload is already stored when
            // any worker that reads it is scheduled.
            WorkerStoreImpl(context, SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE), "LinkedWorker")
                .save(id, SerializationUtils.gson.toJson(payload))
            // the payload is deleted from the store only once its upload succeeded
            WorkManager.getInstance(context)
                .beginWith(OneTimeWorkRequest.Builder(worker).setInputData(Data.Builder().putString(key, id).input().build()).build())
                .then(OneTimeWorkRequest.Builder(StoreDeleteWorker::class.java).setInputData(Data.Builder().putString("WorkerStoreKey", id).build()).build())
                .enqueue()
            // Logged only when saving and enqueueing both returned without throwing.
            LogcatManager.event().debug(WorkerEnqueueLog(worker.simpleName))
        } catch (e: Throwable) {
            // Any Throwable from the store, serialization or WorkManager is logged and swallowed,
            // so the callback itself does not throw to its caller.
            LogcatManager.event().exception(WorkerExceptionSupplier(e))
        }
    }
}
