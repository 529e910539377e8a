/*
 * Tests how the retailer list and its scripts are refreshed from a local BackendServer, both
 * through MerchantsInitializer, whose scheduled runs are awaited, and through
 * RetailerLinker.observeRetailers directly. list builds a retailer list JSON with an optional
 * version, store writes it as the local list, and paths reads back the request paths, so each test
 * checks exactly what was downloaded.
 */
package com.microblink.linking.internal

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.microblink.backend.BackendServer
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.web.RetailerInfo
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MerchantsWorkerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer()

    @After
    fun tearDown() = server.shutdown()

    private fun list(version: String?, vararg retailers: String) =
        "{" + (version?.let { "\"version\":\"$it\"," } ?: "") + "\"retailers\":[" + retailers.joinToString() + "]}"

    private fun store(list: String) = File(app.filesDir, "retailers.alp").writeText(list)

    private fun paths() = server.requests().map { it.path }

    private fun runWorker() = runBlocking {
        MerchantsInitializer().create(app)
        // Every scheduled run must finish with success.
        WorkManager.getInstance(app).runs().values.forEach { assertEquals(ListenableWorker.Result.success(), it.await()) }
    }

    @Test
    fun workerStoresANewerListAndItsScriptsAndASecondRunDownloadsNothing() = runBlocking {
        // The stored 1.0 is lower than the served 2.0, so the served list replaces it.
        store(list("1.0"))
        server.serve(
            "retailers.alp",
            list("2.0", """{"id":1,"file":"a.alp","sdk_version":"3.1"}""", """{"id":2,"file":"b.alp"}""")
        ).serve("a.alp", "script a").start()

        runWorker()

        assertEquals(setOf("/retailers.alp", "/a.alp", "/b.alp"), paths().toSet())
        // b.alp was requested but not served, so no file is written for it.
        assertFalse(File(app.filesDir, "b.alp").exists())
        // The new list's version becomes the SDK's ota value.
        assertEquals("2.0", BlinkReceiptLinkingSdk.ota)
        val linker = RetailerLinker(app)
        val configuration = linker.loadConfiguration(false)!!
        assertEquals("2.0", configuration.version)
        // readSource returns a's script and null for b, whose file is absent.
        assertEquals(listOf("script a", null), configuration.retailers!!.map { linker.readSource(it) })

        runWorker()

        // The second run requests only the list; its version equals the stored one, so no scripts
        // are downloaded again.
        assertEquals(listOf("/retailers.alp"), paths().drop(3))
    }

    @Test
    fun onlyRetailersNewerThanTheSdkOrWithoutVersionAreFetchedAndEachFailureIs1009() = runBlocking {
        server.serve(
            "retailers.alp", list(
                "2.0",
                """{"id":1,"file":"new.alp","sdk_version":"3.1"}""",
                """{"id":2,"file":"same.alp","sdk_version":"3.0.5"}""",
                """{"id":3,"file":"old.alp","sdk_version":"2.9"}""",
                """{"id":4,"file":"gone.alp"}""",
                """{"id":5,"sdk_version":"4"}""",
            )
        ).serve("new.alp", "n").serve("same.alp", "s").serve("old.alp", "o").start()

        // 3.0.5 is the SDK version that each retailer's sdk_version is compared against.
        val results = RetailerLinker(app).observeRetailers("3.0.5").toList()

        assertEquals(Results.Started, results.first())
        // Started, one success and two failures. same.alp and old.alp are never requested, since
        // their sdk_version is not above 3.0.5, even though the server has them.
        assertEquals(4, results.size)
        assertEquals(listOf(1), results.filterIsInstance<Results.Success<RetailerInfo>>().map { it.data.retailerId })
        val failures = results.filterIsInstance<Results.Failure.ErrorFailure>()
        assertEquals(listOf(1009, 1009), failures.map { it.exception.code })
        // All failures of one observation share a single uuid.
        assertEquals(1, failures.map { it.exception.uuid }.distinct().size)
        assertEquals(setOf("/retailers.alp", "/new.alp", "/gone.alp"), paths().toSet())
    }

    @Test
    fun aMissingListIsOneFailureAndOnlyAHigherVersionReplacesTheStoredList() = runBlocking {
        server.start()
        val linker = RetailerLinker(app)

        // With no list served, the flow emits Started followed by one 1009 failure.
        val missing = linker.observeRetailers("3.0.5").toList()
        assertEquals(2, missing.size)
        assertEquals(1009, (missing[1] as Results.Failure).exception.code)

        store(list("3.0.5"))
        // A served 3.0.4 is lower than the stored 3.0.5, so the flow emits only Started and the
        // stored list stays.
        server.serve("retailers.alp", list("3.0.4"))
        assertEquals(listOf(Results.Started), linker.observeRetailers("3.0.5").toList())
        assertEquals("3.0.5", linker.loadConfiguration(false)!!.version)

        // a list without a version counts as 3.0.5
        store(list("3.0.4"))
        server.serve("retailers.alp", list(null))
        linker.observeRetailers("3.0.5").toList()
        // The stored 3.0.4 is below the 3.0.5 that a versionless list counts as, so the
        // versionless list replaces it and ota records 3.0.5.
        assertNull(linker.loadConfiguration(false)!!.version)
        assertEquals("3.0.5", BlinkReceiptLinkingSdk.ota)
    }
}
