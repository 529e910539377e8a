/*
 * Tests for the analytics path. WorkerAnalyticsService and AnalyticsDispatcher save each payload
 * in the encrypted "LinkedWorker" store and enqueue a worker that posts it to the backend. Each
 * upload is followed by a StoreDeleteWorker for its payload. The tests cover the form fields each
 * upload sends, failure when the key or the entry is missing, retry on thrown or broken payloads,
 * and whether the stored payload is kept after a refused upload. Results are read in the order in
 * which WorkManager's runs() map lists the requests.
 */
package com.microblink.linking.web

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.microblink.backend.BackendServer
import com.microblink.core.ScanResults
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.internal.AnalyticsDispatcher
import com.microblink.linking.internal.LogWorker
import com.microblink.linking.internal.ProductIntelWorker
import com.microblink.linking.internal.StoreDeleteWorker
import com.microblink.linking.internal.SummaryWorker
import com.microblink.linking.waitFor
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class WorkerAnalyticsServiceTest {

    private lateinit var context: Context
    private val backend = BackendServer()
    /**
     * A getter, so each use builds a new store over the same "LinkedWorker" storage after context
     * is set.
     */
    private val store get() = WorkerStoreImpl(context, SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE), "LinkedWorker")

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        backend.start()
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * Waits for every run enqueued so far in this test. Callers depend on upload and delete
     * results taking turns in this list.
     */
    private fun results(): List<Result> = runBlocking { WorkManager.getInstance(context).runs().values.map { it.await() } }

    /**
     * Decodes each form body recorded for the path into a map from field name to value.
     */
    private fun form(path: String) = backend.requests(path).map { r ->
        r.body.split('&').associate { it.split('=').let { (k, v) -> URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8") } }
    }

    /**
     * Takes the last entry of runs() as the request that was just enqueued.
     */
    private fun run(worker: Class<out ListenableWorker>, vararg input: Pair<String, String>): Result {
        val data = Data.Builder().apply { input.forEach { putString(it.first, it.second) } }.build()
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.Builder(worker).setInputData(data).build())
        return runBlocking { WorkManager.getInstance(context).runs().values.last().await() }
    }

    @Test
    fun payloadsAreStoredAndUploadedByTheirWorkers() {
        listOf("api/e_receipts", "api/debugs/prod_intel_logs", "api/retailers/account_linking_errors").forEach { backend.serve(it, "ok") }
        val service = WorkerAnalyticsService(context)
        // The country "CA", the session "s-1" and true should come back as the e-receipt's
        // country_code, alp_session_id and alp fields.
        service.onScanResults(ScanResults.newBuilder().blinkReceiptId("r-1").build(), "CA", "s-1", true)
        service.onParameters(mapOf("blink_scan_id" to "r-1", "upc" to "012"))
        // The report's values come back as form fields. The null html is sent as an empty string.
        AnalyticsDispatcher(CoroutineScope(Dispatchers.IO), context).report(Analytics("bad page", 7, "https://a.example/x", 2, 3, null, "u-1"))
        // each upload is followed by the StoreDeleteWorker of its payload
        assertTrue(waitFor { WorkManager.getInstance(context).runs().size == 6 })
        assertEquals(List(6) { Result.success() }, results())

        val receipt = form("api/e_receipts").single()
        assertEquals(listOf("r-1", "CA", "true", "s-1"), listOf("blink_receipt_id", "country_code", "alp", "alp_session_id").map { receipt["e_receipt[$it]"] })
        assertEquals(listOf(mapOf("blink_scan_id" to "r-1", "upc" to "012")), form("api/debugs/prod_intel_logs"))
        val log = form("api/retailers/account_linking_errors").single()
        assertEquals(listOf("7", "bad page", "2", "", "https://a.example/x", "3", "u-1"),
            listOf("banner_id", "error_message", "error_type", "html", "url", "page_number", "session_id").map { log[it] })
    }

    @Test
    fun missingKeyOrEntryFailsAndNothingIsPosted() {
        // With no input, each worker has no key to read and fails.
        listOf(LogWorker::class.java, SummaryWorker::class.java, ProductIntelWorker::class.java, StoreDeleteWorker::class.java)
            .forEach { assertEquals(it.simpleName, Result.failure(), run(it)) }
        // A key that names no stored entry fails in the same way, before anything is posted.
        assertEquals(Result.failure(), run(SummaryWorker::class.java, "ScanResultsKey" to "absent"))
        assertEquals(Result.failure(), run(LogWorker::class.java, "LinkingLogKey" to "absent"))
        assertEquals(Result.failure(), run(ProductIntelWorker::class.java, "ProductIntelLogKey" to "absent"))
        assertTrue(backend.requests().isEmpty())
    }

    @Test
    fun failedUploadsRetryOrFailAsEachWorkerSays() {
        // Every endpoint answers 500, so no upload is accepted.
        listOf("api/e_receipts", "api/debugs/prod_intel_logs", "api/retailers/account_linking_errors").forEach { backend.serve(it, "down", 500) }
        val service = WorkerAnalyticsService(context)
        service.onScanResults(ScanResults.newBuilder().blinkReceiptId("r-2").build(), "US", "", false)
        service.onParameters(mapOf("upc" to "1"))
        service.onMessage(LogMessage(message = "m"))
        // The e-receipt post throws and is retried; the client turns the other failures into null replies.
        // The delete after each failed upload ends in failure without running.
        assertEquals(listOf(Result.retry(), Result.failure(), Result.failure()), results().filterIndexed { i, _ -> i % 2 == 0 })
        // The e-receipt post reaches the backend once for each attempt. The prod-intel post is
        // tried only once.
        assertEquals(WorkManager.MAX_RETRIES + 1, backend.requests("api/e_receipts").size)
        assertEquals(1, backend.requests("api/debugs/prod_intel_logs").size)

        // A stored entry that is not valid JSON makes each of the three upload workers retry
        // rather than fail.
        store.save("broken", "{not json")
        assertEquals(Result.retry(), run(LogWorker::class.java, "LinkingLogKey" to "broken"))
        assertEquals(Result.retry(), run(ProductIntelWorker::class.java, "ProductIntelLogKey" to "broken"))
        assertEquals(Result.retry(), run(SummaryWorker::class.java, "ScanResultsKey" to "broken"))
    }

    @Test
    fun anAcceptedUploadIsDeletedFromTheStoreAndARefusedOneKeepsItsPayload() {
        // A direct view of the worker store, used to check which payloads remain.
        val entries = SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE).storage(context, "LinkedWorker")
        val service = WorkerAnalyticsService(context)
        backend.serve("api/debugs/prod_intel_logs", "ok")
        service.onParameters(mapOf("upc" to "1"))
        // The accepted upload and its delete both succeed, and the store is left empty.
        assertEquals(listOf(Result.success(), Result.success()), results())
        assertTrue(entries.all.isEmpty())
        backend.serve("api/debugs/prod_intel_logs", "down", 500)
        service.onParameters(mapOf("upc" to "2"))
        // Both the refused upload and its delete fail, so the payload stays stored as JSON.
        assertEquals(listOf(Result.failure(), Result.failure()), results().drop(2))
        assertEquals(listOf("""{"upc":"2"}"""), entries.all.values.toList())
    }

    @Test
    fun storeDeleteWorkerRemovesItsEntry() {
        store.save("k", "{}")
        // StoreDeleteWorker reads the key to remove from "WorkerStoreKey".
        assertEquals(Result.success(), run(StoreDeleteWorker::class.java, "WorkerStoreKey" to "k"))
        assertNull(store.data("k"))
    }
}
