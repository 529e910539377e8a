/*
 * Robolectric tests for what happens at startup and for the tracking workers. Running the
 * androidx.startup provider should create three database tables and run account migration once,
 * and the tracking workers should copy or delete entries in the "LinkingTracking" store. Between
 * tests, the database singleton and the lists that DigitalClientManager's client collects are
 * cleared. The helpers wait on results through a runs() map from each enqueued WorkManager request
 * to its awaitable result.
 */
package com.microblink.linking.internal

import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.microblink.core.internal.SerializationUtils.gson
import com.microblink.digital.analytics.DigitalClientManager
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.internal.database.AccountLinkingDatabase
import com.microblink.linking.migration.AccountMigrator
import com.microblink.linking.storage.VerificationStatus
import com.microblink.linking.web.ProfilesStorageLoader
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val client = DigitalClientManager.client()
    /**
     * The same secure storage name that TrackingWorker reads from and DeleteTrackWorker deletes
     * from.
     */
    private val tracking = SecureStore(BlinkReceiptLinkingSdk.sdk()).storage(app, "LinkingTracking")

    /**
     * The client's lists keep growing across tests, and a leftover database instance would stop
     * startup from creating the tables again.
     */
    @Before
    fun reset() {
        AccountLinkingDatabase.setInstance(null)
        client.userLinkedAccounts.clear()
        client.finishedVerifyAccountOperations.clear()
    }

    /**
     * Waits for every AccountMigrationWorker enqueued so far. The list therefore grows with each
     * migration: it has one entry after startup and two after the manual migrate().
     */
    private fun migrations() = runBlocking {
        WorkManager.getInstance(app).runs().filterKeys { it.workerClass == AccountMigrationWorker::class.java }.values.awaitAll()
    }

    /**
     * Enqueues one request and waits only for the result of that request, looked up by the request
     * itself.
     */
    private fun run(worker: Class<out ListenableWorker>, input: Data = Data.EMPTY): Result {
        val request = OneTimeWorkRequest.Builder(worker).setInputData(input).build()
        WorkManager.getInstance(app).enqueue(request)
        return runBlocking { WorkManager.getInstance(app).runs().getValue(request).await() }
    }

    @Test
    fun startupCreatesTheDatabaseAndMigratesUnverifiedIdentitiesOnce() {
        // Profiles are stored as Identity JSON keyed by retailer id. The second identity has a
        // null type and a password.
        val profiles = runBlocking { ProfilesStorageLoader(app).loadProfilePrefs(this) }
        profiles.edit()
            .putString("1", gson.toJson(Identity(1, IdentityType.WEB, "a@example.com")))
            .putString("2", gson.toJson(Identity(2, null, "b", "secret")))
            .commit()

        // Runs the startup initializers, which create the database and enqueue the migration.
        Robolectric.setupContentProvider(InitializationProvider::class.java)

        AccountLinkingDatabase.getDatabase().db
            .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('accounts', 'linking', 'links')", null)
            .use { assertEquals(3, it.count) }
        // After migration, both identities should be VERIFIED, keep their usernames and password,
        // and carry metadata ids that match the accounts and operations the client recorded.
        assertEquals(listOf(Result.success()), migrations())
        val identities = profiles.all.values.map { gson.fromJson(it as String, Identity::class.java) }
        assertEquals(listOf(VerificationStatus.VERIFIED, VerificationStatus.VERIFIED), identities.map { it.status })
        assertEquals(setOf("a@example.com" to 1, "b" to 2), identities.map { it.username to it.retailer }.toSet())
        assertEquals("secret", identities.single { it.retailer == 2 }.password)
        assertEquals(
            identities.map { it.metadata!!.userLinkedAccountId }.toSet(),
            client.userLinkedAccounts.map { it.id }.toSet()
        )
        assertEquals(
            identities.map { it.metadata!!.lastVerifyAccountOperationId }.toSet(),
            client.finishedVerifyAccountOperations.toSet()
        )

        // This snapshot is compared after a second migrate() to show that a repeat run succeeds
        // but changes nothing and adds nothing to the client.
        val stored = profiles.all
        AccountMigrator(app).migrate()

        assertEquals(listOf(Result.success(), Result.success()), migrations())
        assertEquals(stored, profiles.all)
        assertEquals(2, client.userLinkedAccounts.size)
        assertEquals(2, client.finishedVerifyAccountOperations.size)
    }

    @Test
    fun trackingWorkerMovesWellFormedEntriesAndSkipsMalformedOnes() {
        // Only entries with a numeric key prefix and valid JSON should be copied: "x-third" has a
        // non-numeric prefix and "1-fourth" is not JSON.
        tracking.edit()
            .putString("1-first", "{\"order\":1}")
            .putString("2-second", "{\"order\":2}")
            .putString("x-third", "{\"order\":3}")
            .putString("1-fourth", "not json")
            .commit()

        assertEquals(Result.success(), run(TrackingWorker::class.java))

        assertEquals(
            mapOf("1-first" to "{\"order\":1}", "2-second" to "{\"order\":2}"),
            SecureStore(BlinkReceiptLinkingSdk.sdk()).storage(app, "LinkingReceiptTracks").all
        )
    }

    @Test
    fun deleteTrackWorkerRemovesTheNamedEntryAndFailsWithoutAKey() {
        tracking.edit().putString("1-first", "{}").putString("2-second", "{}").commit()

        // DeleteTrackWorker takes the key to remove from the "TrackInfoKey" input.
        assertEquals(Result.success(), run(DeleteTrackWorker::class.java, Data.Builder().putString("TrackInfoKey", "1-first").build()))
        assertEquals(setOf("2-second"), tracking.all.keys)

        // Without a key the worker fails and the store is left as it was.
        assertEquals(Result.failure(), run(DeleteTrackWorker::class.java))
        assertEquals(setOf("2-second"), tracking.all.keys)
    }
}
