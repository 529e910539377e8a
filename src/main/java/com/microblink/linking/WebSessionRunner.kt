/*
 * Builds a web linking session for one retailer and waits for its outcomes. run reads the
 * retailer's Android configuration, derives the linking and web view settings from it or from
 * client defaults, and creates a LinkingWebViewClient. It then collects that client's script
 * results through ScriptsCollector, which calls the start function once the scripts succeed. The
 * default start launches a wait on the verification result before asking the page to verify.
 * runLinkedVerification and runOrderDetails share awaitSessionResult, which reports on the main
 * thread and destroys the syncer when the session ends.
 */
package com.microblink.linking

import android.view.View
import com.microblink.core.HttpHeaders
import com.microblink.core.ScanResults
import com.microblink.core.internal.WebCookiesManager
import com.microblink.linking.internal.AccountNotFoundError
import com.microblink.linking.internal.LinkingWebViewClient
import com.microblink.linking.internal.Results
import com.microblink.linking.internal.WebLinkingConfig
import com.microblink.linking.internal.WebResourceService
import com.microblink.linking.internal.WebViewDelegate
import com.microblink.linking.internal.toDisplayMetrics
import com.microblink.linking.web.CoreScript
import com.microblink.linking.web.WebViewConfig
import com.microblink.linking.web.getRequestHeaders
import com.microblink.linking.web.getResponseHeaders
import com.microblink.linking.web.toCookiePairs
import com.microblink.linking.web.toRect
import com.microblink.linking.web.toScanResults
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one retailer's session inputs; onDone defaults to a no-op, so callers that only need
 * errors may leave it out.
 */
internal class WebSessionRunner(
    private val client: AccountLinkingClient,
    private val retailerId: Int,
    private val onView: (View) -> Unit,
    private val onError: (AccountLinkingException) -> Unit,
    private val onDone: (Boolean, String) -> Unit = { _, _ -> }
) {

    /**
     * [start] runs once the scripts are loaded; by default it verifies the account.
     */
    suspend fun run(scope: CoroutineScope, start: suspend (LinkingWebViewClient) -> Unit = ::startVerification) {
        // The application context goes to the web view delegate and the syncer, while version,
        // display metrics and device id read client.context directly.
        val context = client.context.applicationContext
        // This one retailer type drives the configuration lookup, the linking config and the
        // resource service, so all three describe the same retailer.
        val retailerType = RetailerIds.toRetailerType(id = retailerId)
        // If any step yields null, androidConfig stays null and the fallbacks below apply.
        val androidConfig = client.retailerService
            .loadConfiguration(development = false)
            ?.findRetailer(type = retailerType, events = LogcatManager.event())
            ?.config?.android
        val userAgent = androidConfig?.userAgent
        // With a loaded Android config, the client resolves the flag from it; without one, the
        // client's own latestOrdersOnly setting is used unchanged.
        val latestOrdersOnly = if (androidConfig != null) {
            client.resolveLatestOrdersOnly(config = androidConfig)
        } else {
            client.latestOrdersOnly
        }
        val debug = BlinkReceiptLinkingSdk.debug
        val version = BlinkReceiptLinkingSdk.versionName(context = client.context)
        val displayMetrics = client.context.toDisplayMetrics()
        val forced = androidConfig?.forceBrowserSize
        val linkingConfig = WebLinkingConfig(
            retailerType,
            debug = debug,
            agent = userAgent,
            latestOrdersOnly = latestOrdersOnly,
            webNavigationEnabled = true,
            nativeCacheEnabled = true,
            sdk = version,
            display = displayMetrics,
            forceBrowserSize = forced,
            logOrdersCache = androidConfig?.logOrdersCache,
            deviceId = BlinkReceiptLinkingSdk.uuid(context = client.context),
            requestHeaders = androidConfig?.getRequestHeaders() ?: HttpHeaders.DEFAULTS,
            responseHeaders = androidConfig?.getResponseHeaders() ?: HttpHeaders.DEFAULTS,
            forceInterceptBrowserRequests = androidConfig?.forceInterceptBrowserRequests ?: false,
            resourcesToIntercept = androidConfig?.resourcesToIntercept?.toMutableList(),
            events = LogcatManager.event(),
            forceDisableDomStorage = androidConfig?.forceDisableDomStorage,
            clearCookieUrlsToSkip = androidConfig?.clearCookieUrlsToSkip?.toMutableList(),
            additionalCookiesToRemove = androidConfig?.additionalCookiesToRemove?.toCookiePairs()?.toMutableList(),
            shouldEscapeCredentialChars = androidConfig?.shouldEscapeCredentialChars ?: false,
            escapeCredentialChars = androidConfig?.escapeCredentialChars?.toMutableList(),
            webProxy = client.webProxy
        )
        // A null display metrics result leaves the window size null.
        val rect = client.context.toDisplayMetrics()?.toRect()
        // The web view reuses the agent chosen for the linking config, so both carry the same user
        // agent, which is null when no config was found.
        val webViewConfig = WebViewConfig(
            agent = linkingConfig.agent,
            windowSize = rect,
            forceBrowserSize = androidConfig?.forceBrowserSize,
            forceDisableDomStorage = androidConfig?.forceDisableDomStorage,
        )
        val delegate = WebViewDelegate(
            webViewConfig = webViewConfig,
            context = context,
            events = LogcatManager.event()
        )
        // The cache is cleared only when the config sets clearWebViewCache to true; a missing
        // config or a null flag leaves it as is.
        if (androidConfig?.clearWebViewCache == true) {
            delegate.clearCache()
        }
        // The resource service receives the config even when it is null, so it has to manage
        // without retailer settings.
        val resources = WebResourceService.create(
            retailerType = retailerType,
            webViewDelegate = delegate,
            configuration = androidConfig,
            events = LogcatManager.event()
        )
        val accountService = client.accountService
        val retailerService = client.retailerService
        val webCookiesManager = WebCookiesManager.get(context = client.context, log = LogcatManager.event())
        // Every later step works through this syncer: script loading, verify, orderDetails and
        // destroy. It gets the caller's scope and passes onView on as its preview callback.
        val syncer = LinkingWebViewClient(
            coroutineScope = scope,
            context = context,
            configuration = linkingConfig,
            webViewDelegate = delegate,
            accountService = accountService,
            retailerService = retailerService,
            resources = resources,
            webCookiesManager = webCookiesManager,
            preview = onView
        )
        // The scripts state flow never completes; collection runs until the scope is cancelled.
        syncer
            .scripts
            .collect(collector = ScriptsCollector(syncer = syncer, onError = onError, start = start))
    }

    // The wait is launched on the client's scope, not the run scope, before verify() is called, so
    // this function returns after verify() while the outcome is awaited in that separate
    // coroutine.
    private suspend fun startVerification(syncer: LinkingWebViewClient) {
        client.scope.launch { runLinkedVerification(syncer, onDone, onError) }
        syncer.verify()
    }

    /**
     * Routes each script result from the syncer: success starts the session's job, failure tears
     * the syncer down and reports an error, other states are only logged.
     */
    internal class ScriptsCollector internal constructor(
        private val syncer: LinkingWebViewClient,
        private val onError: (AccountLinkingException) -> Unit,
        private val start: suspend (LinkingWebViewClient) -> Unit
    ) : FlowCollector<Results<CoreScript>> {

        /**
         * Each emitted script result is handled in order, so a later result is not handled until
         * the previous one's handling has returned.
         */
        override suspend fun emit(value: Results<CoreScript>) = handleResult(results = value)

        private suspend fun handleResult(results: Results<CoreScript>) {
            when (results) {
                is Results.Success -> {
                    LogcatManager.event().debug { "scripts success" }
                    start(syncer)
                }
                is Results.Failure -> withContext(Dispatchers.Main) {
                    syncer.destroy()
                    val e = AccountLinkingException(
                        results.exception.code,
                        uuid = results.exception.uuid,
                        view = results.exception.view
                    )
                    LogcatManager.event().debug { "scripts failure $e" }
                    onError(e)
                }
                else -> LogcatManager.event().debug { "scripts status $results" }
            }
        }
    }
}

/**
 * Waits for the verification to end: success reports (true, session uuid), a failure its exception.
 */
internal suspend fun runLinkedVerification(
    syncer: LinkingWebViewClient,
    onDone: (Boolean, String) -> Unit,
    onError: (AccountLinkingException) -> Unit
) = awaitSessionResult(syncer, syncer.verification, { onDone(it, syncer.configuration.uuid) }, onError)

/**
 * Asks the page for one order's details and waits for them as the verification is waited for:
 * success hands the order as scan results with the session uuid, a failure its exception. A
 * retailer without a linked account fails with 1003.
 */
internal suspend fun runOrderDetails(
    client: AccountLinkingClient,
    syncer: LinkingWebViewClient,
    orderId: String,
    onDone: (ScanResults, String) -> Unit,
    onError: (AccountLinkingException) -> Unit
) {
    // The account is looked up by the session's retailer. With none, the session is destroyed on
    // the main thread and no details request is sent.
    if (client.accountService.getAccount(syncer.configuration.retailer) == null) {
        return withContext(Dispatchers.Main) {
            syncer.destroy()
            onError(AccountNotFoundError(syncer)())
        }
    }
    // The request goes out before the wait on details starts, and that wait receives the outcome
    // of this request.
    syncer.orderDetails(orderId)
    // On success, only the order inside the details result is converted to scan results, and it is
    // paired with the session uuid.
    awaitSessionResult(syncer, syncer.details, { onDone(it.details.order.toScanResults(), syncer.configuration.uuid) }, onError)
}

/**
 * Waits for a session's [state] to end: success hands its data, a failure its exception, both on
 * the main thread. A recoverable failure keeps the session for the user's input, so the wait goes
 * on; success and other failures end the session.
 */
private suspend fun <T> awaitSessionResult(
    syncer: LinkingWebViewClient,
    state: Flow<Results<T>>,
    onDone: (T) -> Unit,
    onError: (AccountLinkingException) -> Unit
) {
    // first keeps collecting until the predicate returns true. For example, the sequence loading,
    // recoverable Failure, Success logs the status, reports the failure, and then stops after
    // handing over the data.
    state.first { result ->
        when (result) {
            is Results.Success -> withContext(Dispatchers.Main) {
                syncer.destroy()
                onDone(result.data)
            }
            is Results.Failure -> withContext(Dispatchers.Main) {
                // Failures of other subtypes still reach onError but leave the syncer alive.
                if (result is Results.Failure.ErrorFailure) syncer.destroy()
                onError(result.exception)
            }
            else -> LogcatManager.event().debug { "session status $result" }
        }
        // This value, not the when above, decides whether the wait stops, so it must name exactly
        // the cases that destroy the syncer. Otherwise the wait would go on after teardown, or end
        // while the session is still alive.
        result is Results.Success || result is Results.Failure.ErrorFailure
    }
}
