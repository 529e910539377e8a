/*
 * Fetches the remote retailer list, compares its version with the locally stored configuration
 * and, when the remote one is newer, saves it and downloads the eligible retailers' scripts,
 * reporting progress as a flow of results. Fetching and parsing go through the ResourceLoader, and
 * all persistence goes through the RetailerStore. observeRetailers always emits Started first. It
 * then either emits a single failure and stops, or emits results from the script downloads.
 * readSource and loadConfiguration forward to the store and turn any thrown error into a logged
 * null. BlinkReceiptLinkingSdk.ota is cleared at the start of each run and is set only when a
 * newer remote version is accepted.
 */
package com.microblink.linking.internal

import android.content.Context
import com.microblink.core.Version
import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.web.AssetFileReader
import com.microblink.linking.web.Configuration
import com.microblink.linking.web.DiskRetailerStore
import com.microblink.linking.web.ResourceLoader
import com.microblink.linking.web.ResourceLoaderImpl
import com.microblink.linking.web.RetailerInfo
import com.microblink.linking.web.RetailerProvider
import com.microblink.linking.web.RetailerStore
import com.microblink.logcat.LogEvent
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * By default, the store is a DiskRetailerStore that reads assets through the application context,
 * and the loader is a ResourceLoaderImpl. Tests or callers can pass their own implementations of
 * both.
 */
internal class RetailerLinker(
    private val applicationContext: Context,
    private val events: LogEvent = LogEvent.NONE,
    private val retailerStore: RetailerStore = DiskRetailerStore(AssetFileReader(applicationContext)),
    private val scriptStore: ResourceLoader = ResourceLoaderImpl(),
) : RetailerProvider {

    override fun observeRetailers(sdkVersion: String?): Flow<Results<RetailerInfo>> =
        channelFlow {
            // One id is generated per collection, and every failure emitted in that run carries
            // it, so errors from the same refresh share a uuid.
            val requestId = UUID.randomUUID().toString()
            events.debug { "sdk version $sdkVersion" }

            send(Results.Started)

            // ota is cleared before any check, so a run that fails or finds nothing newer leaves
            // it null rather than holding a stale value.
            BlinkReceiptLinkingSdk.ota = null

            // download the configuration
            val alp = scriptStore.fetchRetailerList()
            // A null or empty list ends the run with exactly one INTERNAL_ERROR failure. Nothing
            // is parsed or written in that case.
            if (alp.isNullOrEmpty()) {
                send(
                    Results.Failure.ErrorFailure(
                        AccountLinkingException(
                            code = AccountLinkingCodes.INTERNAL_ERROR,
                            message = "service failed to return retailers",
                            uuid = requestId,
                        ),
                    )
                )
                // Returning here completes the flow. No download coroutines have been launched
                // yet, so nothing else is emitted.
                return@channelFlow
            }

            // version check
            val next = scriptStore.parseSource(alp)

            // get the local configuration
            val local = retailerStore.loadConfiguration()

            // default to some version if the remote configuration has none
            val remoteVersion = next.version ?: BlinkReceiptLinkingSdk.BUNDLE_VERSION

            // check if we need to update anything
            events.debug { "remote version:${next.version} local version:${local?.version}" }
            // When the remote list has no version, BUNDLE_VERSION is compared instead.
            val version = Version(remoteVersion)
            // The update branch runs only when the remote version is higher than the local one.
            // Otherwise the flow completes after Started with no further results.
            if (version.isHigherThan(local?.version)) {
                BlinkReceiptLinkingSdk.ota = remoteVersion
                // The raw list text is saved under a fixed name before any script is fetched, and
                // the boolean result of this write is not checked.
                retailerStore.writeSource("retailers.alp", alp)

                // A retailer is removed when Version reports its sdkVersion as lower than or equal
                // to the caller's sdkVersion. Only the retailers that remain are downloaded.
                next.retailers?.filterNot { retailer ->
                    val retailerSdkVersion = retailer.sdkVersion
                    // Retailers without an sdk version are never filtered out.
                    if (retailerSdkVersion.isNullOrEmpty()) {
                        // Only log the event.
                        events.debug { "retailer version is null and should download($retailer)" }
                        return@filterNot false
                    }

                    Version(retailerSdkVersion).let { retailerVersion ->
                        retailerVersion.isLowerThan(sdkVersion) || retailerVersion.isEqual(
                            sdkVersion
                        )
                    }
                }?.forEach { retailer ->
                    launch(Dispatchers.IO) {
                        // Each retailer runs in its own IO coroutine, so downloads overlap and
                        // results arrive in completion order, not list order. channelFlow
                        // completes only after all of these children finish.
                        try {
                            // Every path below sends exactly one result for this retailer: a
                            // missing file name, an empty download and a failed write each become
                            // a distinct INTERNAL_ERROR.
                            val filename = retailer.fileName
                            if (!filename.isNullOrEmpty()) {
                                val source = scriptStore.fetchResource(filename)
                                if (!source.isNullOrEmpty()) {
                                    val success =
                                        retailerStore.writeSource(filename, source)
                                    if (success) {
                                        send(Results.Success(retailer))
                                    } else {
                                        send(
                                            Results.Failure.ErrorFailure(
                                                AccountLinkingException(
                                                    code = AccountLinkingCodes.INTERNAL_ERROR,
                                                    message = "unable to persist retailer $retailer",
                                                    uuid = requestId,
                                                ),
                                            )
                                        )
                                    }
                                } else {
                                    send(
                                        Results.Failure.ErrorFailure(
                                            AccountLinkingException(
                                                code = AccountLinkingCodes.INTERNAL_ERROR,
                                                message = "unable to download retailer script $retailer",
                                                uuid = requestId,
                                            ),
                                        )
                                    )
                                }
                            } else {
                                send(
                                    Results.Failure.ErrorFailure(
                                        AccountLinkingException(
                                            code = AccountLinkingCodes.INTERNAL_ERROR,
                                            message = "retailer file name is missing",
                                            uuid = requestId,
                                        ),
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // An exception in one retailer's download is logged and reported as a
                            // failure carrying its message. The other retailers' coroutines are
                            // not affected by this catch.
                            events.exception { e }
                            send(
                                Results.Failure.ErrorFailure(
                                    AccountLinkingException(
                                        code = AccountLinkingCodes.INTERNAL_ERROR,
                                        message = "account service exception ${e.message}",
                                        uuid = requestId,
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }.flowOn(Dispatchers.IO)

    override suspend fun readSource(retailer: RetailerInfo): String? {
        return try {
            // Any Throwable from the store, not only Exception, is caught. A null result can
            // therefore mean either a missing source or a failed read.
            retailerStore.readSource(retailer)
        } catch (e: Throwable) {
            events.exception { e }
            null
        }
    }

    /**
     * Load the configuration.
     */
    override suspend fun loadConfiguration(development: Boolean): Configuration? {
        return try {
            // The development flag is passed straight to the store, and failures are swallowed
            // into null just as in readSource.
            retailerStore.loadConfiguration(development)
        } catch (e: Throwable) {
            events.exception { e }
            null
        }
    }

}
