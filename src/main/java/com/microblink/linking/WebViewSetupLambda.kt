package com.microblink.linking

import android.view.View
import com.microblink.core.HttpHeaders
import com.microblink.core.internal.WebCookiesManager
import com.microblink.linking.impl.BrowserOptions
import com.microblink.linking.impl.ConfigLoader
import com.microblink.linking.impl.ContextSource
import com.microblink.linking.impl.CookieFilter
import com.microblink.linking.impl.HeaderFactory
import com.microblink.linking.impl.RectFactory
import com.microblink.linking.internal.OrderSyncer
import com.microblink.linking.internal.WebLinkingConfig
import com.microblink.linking.internal.WebResourceService
import com.microblink.linking.internal.WebViewDelegate
import com.microblink.linking.internal.toDisplayMetrics
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the retailer config, the WebView delegate and the syncer for one retailer, then collects
 * the syncer's script results.
 */
internal class WebViewSetupLambda(
    private val client: AccountLinkingClient,
    private val retailerId: Int,
    private val onView: (View) -> Unit,
    private val onError: (AccountLinkingException) -> Unit,
    private val onDone: (Boolean, String) -> Unit
) {

    suspend fun run(scope: CoroutineScope) {
        val context = client.context.applicationContext
        val retailerType = RetailerIds.toRetailerType(id = retailerId)
        // Loaded without cache; if any step yields null, androidConfig stays null and the
        // fallbacks below apply.
        val config = ConfigLoader(source = ContextSource(context))
            .load(cache = false)
            ?.resolve(retailerType = retailerType, logger = LogcatManager.event())
            ?.config()
        val androidConfig = config?.androidConfig()
        val userAgent = androidConfig?.userAgent
        // With a config, the client decides latestOrdersOnly by matching against it; without one,
        // the client's own setting is used.
        val cache = if (androidConfig != null) {
            client.matchesConfig(config = androidConfig)
        } else {
            client.latestOrdersOnly()
        }
        val debug = BlinkReceiptLinkingSdk.debug()
        val version = BlinkReceiptLinkingSdk.versionName(context = client.context)
        val displayMetrics = client.context.toDisplayMetrics()
        val forced = androidConfig?.forceBrowserSize
        // Without androidConfig, both header sets become HttpHeaders.DEFAULTS, the two boolean
        // flags become false and the other optional values stay null.
        val linking = WebLinkingConfig(
            retailerType,
            debug = debug,
            userAgent = userAgent,
            latestOrdersOnly = cache,
            allowCookie = true,
            allowAnalytics = true,
            version = version,
            displayMetrics = displayMetrics,
            forceBrowserSize = forced,
            logOrdersCache = androidConfig?.logOrdersCache,
            uuid = BlinkReceiptLinkingSdk.uuid(context = client.context),
            requestHeaders = androidConfig?.let { HeaderFactory.requestHeaders(config = it) } ?: HttpHeaders.DEFAULTS,
            responseHeaders = androidConfig?.let { HeaderFactory.browserHeaders(config = it) } ?: HttpHeaders.DEFAULTS,
            forceInterceptBrowserRequests = androidConfig?.forceInterceptBrowserRequests ?: false,
            resourcesToIntercept = androidConfig?.resourcesToIntercept,
            logger = LogcatManager.event(),
            forceDisableDomStorage = androidConfig?.forceDisableDomStorage,
            clearCookieUrlsToSkip = androidConfig?.clearCookieUrlsToSkip,
            additionalCookiesToRemove = androidConfig?.additionalCookiesToRemove?.let { CookieFilter.filter(cookies = it) },
            shouldEscapeCredentialChars = androidConfig?.shouldEscapeCredentialChars ?: false,
            escapeCredentialChars = androidConfig?.escapeCredentialChars
        )
        // A null display metrics result leaves screenSize null.
        val rect = client.context.toDisplayMetrics()?.let { RectFactory.create(displayMetrics = it) }
        // The user agent is taken from the built linking config, not read from androidConfig
        // again.
        val fen = BrowserOptions(
            userAgent = linking.agent,
            screenSize = rect,
            forcedBrowserSize = androidConfig?.forceBrowserSize,
            forceDisableDomStorage = androidConfig?.forceDisableDomStorage,
        )
        val delegate = WebViewDelegate(
            config = fen,
            appContext = context,
            log = LogcatManager.event()
        )
        // A null config or flag counts as false, so the cache is cleared only when the config sets
        // it to true, before the syncer is built.
        if (androidConfig?.clearWebViewCache == true) {
            delegate.clearCache()
        }
        val kind = WebResourceService.create(
            scriptTypes = retailerType,
            delegate = delegate,
            config = androidConfig,
            view = LogcatManager.event()
        )
        val builder = client.linkingCache
        val uuid = client.cookieStore
        val context2 = WebCookiesManager.get(context = client.context, log = LogcatManager.event())
        val applier = OrderSyncer(
            scope = scope,
            appContext = context,
            config = linking,
            webDelegate = delegate,
            source = builder,
            machineId = uuid,
            webResourceService = kind,
            flow = context2,
            onView = onView
        )
        // The scripts state flow never completes; collection runs until the scope is cancelled.
        applier
            .scripts()
            .collect(collector = ResultsCollector(client = client, syncer = applier, onDone = onDone, onError = onError))
    }
}
