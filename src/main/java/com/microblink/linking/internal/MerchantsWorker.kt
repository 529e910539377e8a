/*
 * Background job that loads the native library when it is built. On the IO dispatcher it collects
 * the retailer flow from a RetailerLinker for the SDK version, and each emitted value goes to a
 * sink that discards it.
 */
package com.microblink.linking.internal

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.web.RetailerProvider
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch

@Keep
internal class MerchantsWorker(
    private val context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    init {
        // This runs on every worker construction, before doWork creates the linker.
        NativeLibraryLoader.loadNativeLibrary()
    }

    /**
     * Flow errors are logged by catch and success is still returned, so WorkManager does not retry
     * the job.
     */
    override suspend fun doWork(): Result =
        withContext(Dispatchers.IO) {
            createRetailerProvider()
                .observeRetailers(BlinkReceiptLinkingSdk.versionName(context))
                .catch { Log.e(TAG, "$it") }.collect(MerchantsWorkerResultSink)
        }.run { Result.success() }

    /**
     * Passes the application context, not the worker's context.
     */
    private fun createRetailerProvider(): RetailerProvider =
        RetailerLinker(context.applicationContext, LogcatManager.event())

    private companion object {
        private const val TAG = "MerchantsWorker"
    }
}
