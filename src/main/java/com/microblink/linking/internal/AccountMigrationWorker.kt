/*
 * Runs as a background WorkManager job that moves stored retailer identities that lack a
 * verification status into the analytics client. doWork opens one app session, then launches a
 * parallel async task for each pending identity. Each task registers and syncs a user linked
 * account, records a verify-account operation when BlinkReceiptLinkingSdk.ota is set, and saves
 * the identity back as VERIFIED with the new ids. All results are awaited together, and any false
 * result or escaping exception makes the job ask for a retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.digital.analytics.AppSession
import com.microblink.digital.analytics.DigitalClientManager
import com.microblink.digital.analytics.UserLinkedAccount
import com.microblink.digital.analytics.VerifyAccountOperation
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.storage.IdentityUpdater
import com.microblink.linking.storage.VerificationStatus
import com.microblink.logcat.LogcatManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal class AccountMigrationWorker(val context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    /**
     * Runs on the IO dispatcher and returns either success or retry, never failure.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Any exception escaping this block is logged below and turned into a retry.
        runCatching {

            // The updater gets a scope built from this coroutine's own context.
            val identityUpdater = IdentityUpdater(context, CoroutineScope(kotlin.coroutines.coroutineContext))
            // One session id serves the whole run, and every verify operation created below is
            // tied to it.
            val appSessionId = UUID.randomUUID().toString()
            val migrations = ArrayList<Deferred<Boolean>>()

            DigitalClientManager
                .client()
                .addAppSession(AppSession.Create(appSessionId, System.currentTimeMillis()))

            // Only identities without a verification status still need to be migrated
            identityUpdater.fetchIdentities()?.filter {
                it.status == null
            }?.forEach { identity ->
                migrations.add(async {
                    LogcatManager.event().debug { "Migrating Account $identity" }

                    // Exceptions here are caught, logged and counted as a failed migration, so the
                    // task completes normally instead of cancelling its siblings.
                    runCatching {
                        val operationId = UUID.randomUUID().toString()

                        // Fresh ids for the linked account and the verify operation are saved with
                        // the identity in the update below.
                        val metadata = AccountMetadata(
                            UUID.randomUUID().toString(),
                            operationId
                        )

                        // The account is registered with zero sync attempts and then synced right
                        // away by its id.
                        DigitalClientManager.client().addUserLinkedAccount(
                            UserLinkedAccount(
                                metadata.userLinkedAccountId,
                                identity.retailer,
                                username = identity.username,
                                occurredAt = System.currentTimeMillis(),
                                syncAttempts = 0
                            )
                        )
                        DigitalClientManager.client()
                            .syncUserLinkedAccount(metadata.userLinkedAccountId)
                        // Without an ota value no verify operation is recorded, yet the identity
                        // is still marked verified.
                        BlinkReceiptLinkingSdk.ota?.let { ota ->
                            DigitalClientManager.client()
                                .addVerifyAccountOperation(
                                    VerifyAccountOperation.Create(
                                        operationId,
                                        appSessionId,
                                        identity.retailer,
                                        ota,
                                        System.currentTimeMillis(),
                                        metadata.userLinkedAccountId,
                                        successfullyVerified = true
                                    )
                                )
                            // The operation is created, updated and finished under the same
                            // operationId, in that order.
                            DigitalClientManager.client()
                                .updateVerifyAccountOperation(
                                    VerifyAccountOperation.Update(
                                        operationId,
                                        appSessionId,
                                        occurredAt = System.currentTimeMillis(),
                                        successfullyVerified = true
                                    )
                                )
                            DigitalClientManager.client().finishVerifyAccountOperation(operationId)
                        }
                        // Saving the VERIFIED status keeps this identity out of the status == null
                        // filter on the next run, and a failed save reports false.
                        if (identityUpdater.updateIdentity(
                                identity.retailer.toString(),
                                identity.copy(
                                    status = VerificationStatus.VERIFIED,
                                    metadata = metadata
                                )
                            ).isFailure
                        ) return@async false
                    }.exceptionOrNull()?.let { e ->
                        LogcatManager.event().exception { e }
                        return@async false
                    }

                    true
                })
            }

            // Results [true, false, true] give a retry and leave the app session unfinished. An
            // empty or null identity list gives no results, so the job goes on to success.
            migrations.awaitAll().any { !it }.let { isAccountMigrationFailed ->
                if (isAccountMigrationFailed) {
                    return@withContext Result.retry()
                }
            }

            // The session is closed with a true flag only after every migration reported true.
            DigitalClientManager.client().finishAppSession(
                AppSession.Update(
                    appSessionId,
                    true,
                    System.currentTimeMillis()
                )
            )
        }.exceptionOrNull()?.let { e ->
            LogcatManager.event().exception { e }
            return@withContext Result.retry()
        }

        Result.success()
    }
}
