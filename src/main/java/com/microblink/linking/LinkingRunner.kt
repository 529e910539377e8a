/*
 * Runs one account-linking session for a single retailer inside a WebView and reports what its
 * scripts produce. runLinking loads the retailer's Android configuration, which may be null, and
 * uses it to build a WebLinkingConfig and a WebViewDelegate. It then creates the resource service
 * and a LinkingWebViewClient over that same delegate, and suspends while collecting the client's
 * scripts flow. ScriptsCollector handles each emission in turn: a failure goes to onError on the
 * main dispatcher. A success starts order collection and hands the script an order cutoff, the
 * last stored order reference and a cached order list.
 */
package com.microblink.linking

import android.view.View

import com.microblink.core.HttpHeaders
import com.microblink.core.ScanResults
import com.microblink.core.internal.DateUtils
import com.microblink.core.internal.WebCookiesManager
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order
import com.microblink.linking.web.CoreScript
import com.microblink.linking.internal.AndroidConfig
import com.microblink.linking.internal.Results
import com.microblink.linking.internal.WebLinkingConfig
import com.microblink.linking.internal.WebResourceService
import com.microblink.linking.internal.WebViewDelegate
import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.linking.internal.toDisplayMetrics
import com.microblink.linking.web.WebViewConfig
import com.microblink.linking.web.getRequestHeaders
import com.microblink.linking.web.getResponseHeaders
import com.microblink.linking.web.toCookiePairs
import com.microblink.linking.web.toRect
import com.microblink.logcat.LogcatManager.Companion.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs the linking WebView for a [retailerId] on behalf of a [client]: it loads the retailer config,
 * builds the [WebLinkingConfig] and the [WebViewDelegate], and collects the script results.
 */
internal class LinkingRunner(
    private val client: AccountLinkingClient,
    private val retailerId: Int,
    private val onViewReady: (View) -> Unit,
    private val onError: (Int, AccountLinkingException) -> Unit,
    private val onResult: (Int, ScanResults, Int, String) -> Unit
) {

    /**
     * Suspends until the syncer's scripts flow completes, so the caller stays inside this call for
     * the whole session. externalCoroutineScope is handed only to LinkingWebViewClient; order
     * collection later runs on client.scope instead.
     */
    suspend fun runLinking(
        externalCoroutineScope: CoroutineScope
    ) {
        // The application context goes to the delegate and the syncer. Display metrics, the SDK
        // version, the device uuid and the cookie manager are read from client.context itself.
        val appContext = client.context.applicationContext
        // Both the Int id and the mapped Retailer are kept, because the callbacks report the
        // Int id.
        val retailerType = RetailerIds.toRetailerType(retailerId)

        // continue without a config when none could be loaded
        val config = client.retailerService
            .loadConfiguration(development = false)
            ?.findRetailer(type = retailerType, events = event())
            ?.config?.android

        // create request
        val request = WebLinkingConfig(
            retailer = retailerType,
            debug = BlinkReceiptLinkingSdk.debug,
            agent = config?.userAgent,
            latestOrdersOnly = config?.let { client.resolveLatestOrdersOnly(it) } ?: client.latestOrdersOnly,
            webNavigationEnabled = true,
            nativeCacheEnabled = true,
            sdk = BlinkReceiptLinkingSdk.versionName(client.context),
            display = client.context.toDisplayMetrics(),
            forceBrowserSize = config?.forceBrowserSize,
            logOrdersCache = config?.logOrdersCache,
            deviceId = BlinkReceiptLinkingSdk.uuid(client.context),
            requestHeaders = config?.getRequestHeaders() ?: HttpHeaders.DEFAULTS,
            responseHeaders = config?.getResponseHeaders() ?: HttpHeaders.DEFAULTS,
            forceInterceptBrowserRequests = config?.forceInterceptBrowserRequests
                ?: false,
            resourcesToIntercept = config?.resourcesToIntercept?.toMutableList(),
            events = event(),
            forceDisableDomStorage = config?.forceDisableDomStorage,
            clearCookieUrlsToSkip = config?.clearCookieUrlsToSkip?.toMutableList(),
            additionalCookiesToRemove = config?.additionalCookiesToRemove?.let {
                // With a null config or a null list, additionalCookiesToRemove stays null rather
                // than becoming an empty list.
                it.toCookiePairs().toMutableList()
            },
            shouldEscapeCredentialChars = config?.shouldEscapeCredentialChars ?: false,
            escapeCredentialChars = config?.escapeCredentialChars?.toMutableList(),
            webProxy = client.webProxy
        )

        // screen bounds for the browser
        val screenResolution = client.context.toDisplayMetrics()?.toRect()
        // The WebView reuses request.agent, so its user agent is the configured one, or null when
        // there is no config.
        val delegate = WebViewDelegate(
            context = appContext,
            webViewConfig = WebViewConfig(
                agent = request.agent,
                windowSize = screenResolution,
                forceBrowserSize = config?.forceBrowserSize,
                forceDisableDomStorage = config?.forceDisableDomStorage
            ),
            events = event()
        )

        // clear the cache if necessary
        if (config?.clearWebViewCache == true) {
            // Runs only when the flag is exactly true; a null config or a null flag keeps the
            // existing cache. It happens before the delegate is passed to the service and the
            // syncer.
            delegate.clearCache()
        }

        // create the necessary service for this retailer
        val service = WebResourceService.create(
            retailerType = retailerType,
            webViewDelegate = delegate,
            configuration = config,
            events = event()
        )

        // The syncer shares the delegate and service built above. onViewReady is passed as
        // preview, which is how the caller receives the WebView to display.
        val syncer = LinkingWebViewClient(
            coroutineScope = externalCoroutineScope,
            context = appContext,
            configuration = request,
            webViewDelegate = delegate,
            accountService = client.accountService,
            retailerService = client.retailerService,
            resources = service,
            webCookiesManager = WebCookiesManager.get(client.context, event()),
            preview = onViewReady
        )
        // Emissions are handled one at a time, because emit suspends until its branch finishes. A
        // slow failure callback therefore delays the next script result.
        syncer
            .scripts
            .collect(
                ScriptsCollector(
                    client = client,
                    syncer = syncer,
                    retailerId = retailerId,
                    retailerType = retailerType,
                    onError = onError,
                    onResult = onResult,
                    config = config
                )
            )
    }

    /**
     * Routes each script result from the syncer's flow to the caller's callbacks or back into the
     * syncer as order data. Both retailerId and retailerType are held because the callbacks take
     * the Int id and the repository takes the Retailer.
     */
    class ScriptsCollector(
        private val client: AccountLinkingClient,
        private val syncer: LinkingWebViewClient,
        private val retailerType: Retailer,
        private val onError: (Int, AccountLinkingException) -> Unit,
        private val retailerId: Int,
        private val onResult: (Int, ScanResults, Int, String) -> Unit,
        private val config: AndroidConfig?
    ) :
        FlowCollector<Results<CoreScript>> {
        override suspend fun emit(value: Results<CoreScript>) = value.handleResults()

        private suspend fun Results<CoreScript>.handleResults() {
            when (this) {
                is Results.Failure -> {
                    // Switching to Dispatchers.Main runs failureCallback on the main thread, and
                    // emit waits for it to return.
                    withContext(context = Dispatchers.Main) {
                        failureCallback(
                            syncer = syncer,
                            results = this@handleResults,
                            errorCallback = onError,
                            retailerId = retailerId
                        )
                    }
                }

                is Results.Success -> {
                    // Launched on client.scope and not awaited, so collectOrders runs alongside
                    // the rest of this branch. It starts before syncer.orders is called below.
                    client.scope.launch {
                        collectOrders(
                            syncer = syncer,
                            client = client,
                            retailerId = retailerId,
                            onResult = onResult,
                            onError = onError
                        )
                    }
                    // pass the cutoff in seconds to the script
                    val dateCutoff = client.dateCutoff
                    // An explicit dateCutoff takes precedence over dayCutoff. Either way the
                    // result is in seconds.
                    val cutoff = if (dateCutoff != null) {
                        DateUtils.convertMsToSec(dateCutoff.time)
                    } else {
                        // With dayCutoff 7, the value is now in seconds minus 7*24*60*60 = 604800,
                        // one week back.
                        DateUtils.convertMsToSec(DateUtils.now().time) - (client.dayCutoff * 24 * 60 * 60)
                    }

                    event().debug { "orders cutoff ($cutoff)" }
                    // The stored reference is also written to client.latestOrderId as a side
                    // effect, before it reaches the script.
                    val lastOrderId = client.orderRepository.getOrderReference(retailerType)
                        .also { client.latestOrderId = it }
                    val list = fetchOrders(
                        config = config,
                        client = client,
                        retailerType = retailerType
                    )
                    // The list is trimmed to the configured size before it is sent to the script
                    // as cachedOrders.
                    val fetchedOrders = takeFetchedOrders(
                        config = config,
                        list = list
                    )
                    syncer.orders(
                        orderDayCutoff = cutoff,
                        mostRecentFetchedOrderId = lastOrderId,
                        cachedOrders = fetchedOrders
                    )
                }

                else -> event().debug { "unhandled result ${this@handleResults}" }
            }
        }

        /**
         * Both helpers log through event() and hold no state; they depend only on their arguments.
         */
        private companion object {
            /**
             * When mostRecentFetchedOrders is true, no lookup is made and an empty list is
             * returned. A null config or a false flag fetches from the order repository.
             */
            private suspend fun fetchOrders(
                config: AndroidConfig?,
                client: AccountLinkingClient,
                retailerType: Retailer
            ): List<Order> = if (config?.mostRecentFetchedOrders == true) {
                event().debug { "skipping fetched orders" }
                emptyList()
            } else {
                // A null result from the repository becomes an empty list, so callers never
                // receive null.
                client.orderRepository
                    .getOrders(retailerType).orEmpty()
                    .also {
                        event().debug { "fetched orders" }
                    }
            }

            /**
             * Trims the list only when fetchedOrdersSize is set. For example, size 5 on 12 orders
             * keeps the first 5, and size 20 on 12 keeps all 12. A null config or a null size
             * returns the list unchanged, and a negative size makes take throw
             * IllegalArgumentException.
             */
            private fun takeFetchedOrders(
                config: AndroidConfig?,
                list: List<Order>
            ) = config?.fetchedOrdersSize?.let { size ->
                list.take(size).also {
                    // Logs the requested size, not the number of orders actually kept.
                    event().debug { "take orders to size ($size)" }
                }
            } ?: list
        }
    }
}
