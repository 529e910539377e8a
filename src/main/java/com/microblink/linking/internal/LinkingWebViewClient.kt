/*
 * Runs a retailer account-linking session inside an Android WebView. It injects a core JavaScript
 * bundle, together with a serialized ScriptAction, into pages and receives results back through
 * the br* methods exposed to JavaScript. The entry points verify, orders and orderDetails each set
 * orderRequestState and evaluate a payload on the main thread. The page callbacks re-inject the
 * current action on later navigations. The JavaScript callbacks parse JSON on IO and publish
 * Success or Failure into the verification, orders and details flows, sending analytics tracks as
 * they go. Every injection path first needs scriptState to be Success. If it is not, the entry
 * points publish a JS core load failure instead. destroy resets the shared state and tears down
 * the view.
 */
package com.microblink.linking.internal

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.google.gson.JsonObject
import androidx.webkit.WebViewClientCompat
import com.microblink.core.DeviceState
import com.microblink.core.DeviceStateManager
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WebCookiesManager
import com.microblink.digital.analytics.Track
import com.microblink.digital.analytics.TrackService
import com.microblink.digital.analytics.TracksFactory
import com.microblink.digital.analytics.Uuid
import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.WebProxy
import com.microblink.linking.web.AccountLinkingService
import com.microblink.linking.web.AnalyticsListener
import com.microblink.linking.web.CoreScript
import com.microblink.linking.web.RetailerProvider
import com.microblink.linking.web.ScriptAction
import com.microblink.linking.web.WebInterceptorRequest
import com.microblink.linking.web.WebScript
import com.microblink.linking.web.WebViewConfig
import com.microblink.linking.web.JsonPayloads
import com.microblink.linking.web.isNone
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.messageJson
import com.microblink.linking.web.parseJsonArray
import com.microblink.linking.web.parseLogEntry
import com.microblink.linking.web.removeFromParent
import com.microblink.linking.web.replaceMatchesWithTemplate
import com.microblink.linking.web.sendTrackedException
import com.microblink.linking.web.serializeOrders
import com.microblink.linking.web.supportsOreo
import com.microblink.linking.web.toCachedOrders
import com.microblink.linking.web.toProxy
import com.microblink.linking.web.toRect
import com.microblink.logcat.LogcatManager
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.microblink.linking.Account
import com.microblink.linking.Credentials
import com.microblink.linking.internal.Results.Failure

/**
 * Acts as both the WebViewClient and the JavaScript bridge object for the view supplied by
 * webViewDelegate. The public state flows are its outputs. Every coroutine it starts runs in
 * coroutineScope, so cancelling that scope stops all pending injections and callback handling. The
 * preview lambda is handed to PreviewDispatcher and is called only with non-null values.
 */
internal class LinkingWebViewClient(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val configuration: WebLinkingConfig,
    webViewDelegate: WebViewDelegate,
    internal val accountService: AccountLinkingService,
    internal val retailerService: RetailerProvider,
    private val resources: WebResourceService,
    internal val webCookiesManager: WebCookiesManager.Cookie,
    preview: (View) -> Unit = {}
) : WebViewClientCompat() {

    companion object {
        /**
         * The name under which this object is registered as a JavaScript interface in init and
         * removed again in destroy. Page scripts reach the br* methods through it, so renaming it
         * changes the JavaScript contract.
         */
        const val JS_INTERFACE_NAME = "alpkit"
        const val PARSING_EXCEPTION_MESSAGE = "Parsing Exception"
    }

    // Per-flow result holders, each starting at UnStarted. Several callbacks branch on whether
    // ordersState or verificationState is still UnStarted, so a flow's first transition away from
    // UnStarted changes how later results are tracked and reported.
    internal val orderDetailsState = MutableStateFlow<Results<OrderDetailsInfo>>(Results.UnStarted)
    internal val ordersState = MutableStateFlow<Results<Orders>>(Results.UnStarted)
    internal val verificationState = MutableStateFlow<Results<Boolean>>(Results.UnStarted)
    internal val scriptState = MutableStateFlow<Results<CoreScript>>(Results.UnStarted)
    // Holds the last string pushed by brUpdateNativeCache. null means no cache, and
    // brGetNativeCache then does nothing; destroy clears it back to null.
    internal val nativeCacheState = MutableStateFlow<String?>(null)
    // Holds the ScriptAction for the flow in progress. onPageStarted prepends the action to the
    // core script only while this is Success, so every navigation during a flow re-sends the same
    // action. destroy sets it to Completed, which stops that re-injection.
    internal val orderRequestState = MutableStateFlow<Results<ScriptAction>>(Results.UnStarted)
    // One track service per client, keyed by the configured uuid and the retailer's tracking id.
    // All Track events and tracked exceptions in this class go through it.
    internal val trackService: TrackService = TracksFactory.create(
        context = context,
        uuid = Uuid(configuration.uuid),
        retailer = configuration.retailer.trackingId()
    )
    internal val analyticsListener: AnalyticsListener = AnalyticsDispatcher(coroutineScope, context)
    // Nullable because destroy clears it outside development mode, and the renderer-recovery path
    // replaces it. Every use goes through a safe call, so after teardown injections and layout
    // changes silently do nothing.
    internal var webView: WebView? = webViewDelegate.view

    init {
        // The interface and client are registered only when the delegate actually supplied a view.
        webView?.let { view ->
            view.addJavascriptInterface(this, JS_INTERFACE_NAME)
            view.webViewClient = this
        }

        coroutineScope.launch(Dispatchers.Main, block = PreviewDispatcher({ it?.let(preview) }, this@LinkingWebViewClient))
        // The script bundle is produced on IO by flowOn. Failures go to JsCoreFailureHandler
        // instead of cancelling the scope, and completion, whether normal or not, is logged.
        coroutineScope.launch {
            flow(ScriptBundleFlow(this@LinkingWebViewClient))
                .flowOn(Dispatchers.IO)
                .catch(JsCoreFailureHandler(this@LinkingWebViewClient))
                .onCompletion(ScriptsCompletionLogger())
                .collect(SuccessCollector(this@LinkingWebViewClient))
        }
        // Collects orderRequestState for the whole life of the scope. A StateFlow conflates values
        // and skips equal ones, so a fast Started, InProgress, Success sequence may reach the
        // collector as Success alone.
        coroutineScope.launch { orderRequestState.collect(ScriptActionsCollector(this@LinkingWebViewClient)) }
    }

    // Read-only views of the internal flows. The JvmName annotations give Java callers the getters
    // verification(), scripts(), orders() and details().
    @get:JvmName("verification")
    val verification: StateFlow<Results<Boolean>>
        get() = verificationState.asStateFlow()

    @get:JvmName("scripts")
    val scripts: StateFlow<Results<CoreScript>>
        get() = scriptState.asStateFlow()

    @get:JvmName("orders")
    val orders: StateFlow<Results<Orders>>
        get() = ordersState.asStateFlow()

    @get:JvmName("details")
    val details: StateFlow<Results<OrderDetailsInfo>>
        get() = orderDetailsState.asStateFlow()

    // Returning false tells Android the app did not handle the renderer loss, and the system then
    // ends the app process. This happens when supportsOreo() is false, when no detail is given, or
    // when the renderer really crashed. Returning true is done only for a renderer the system
    // killed, after the view has been swapped.
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        if (!supportsOreo() || detail == null || detail.didCrash()) {
            return false
        }
        LogcatManager.event().debug(WebViewKilledLog)
        // The dead view is detached and destroyed before the reference is replaced, so the old
        // instance is not left in the layout.
        webView?.let { v ->
            v.removeFromParent()
            LogcatManager.event().debug(WebViewDestroyLog)
            v.destroy()
            webView = null
        }
        LogcatManager.event().debug(WebViewCreateLog)
        // The renderer was killed by the system: replace the dead WebView with a fresh one.
        webView = WebViewDelegate(
            context,
            WebViewConfig(
                agent = configuration.agent,
                windowSize = context.toDisplayMetrics()?.toRect(),
                forceBrowserSize = configuration.forceBrowserSize,
                forceDisableDomStorage = configuration.forceDisableDomStorage
            ),
            LogcatManager.event()
        ).view
        return true
    }

    // Appends a call to brcjs.didFinishNavigation() to the core script and evaluates the result in
    // the finished page. Nothing is injected unless the core script loaded. Any exception is
    // logged instead of propagating out of the WebView callback.
    override fun onPageFinished(view: WebView?, url: String?) {
        LogcatManager.event().debug(PageFinishedLog(url))
        try {
            when (val res = scriptState.value) {
                is Results.Success -> {
                    val scriptData: CoreScript = res.data
                    "${scriptData.script}\nbrcjs.didFinishNavigation()".also { script ->
                        LogcatManager.event().debug(PageFinishedAction)
                        view?.evaluateJavascript(script) { logScriptResult(it) }
                    }
                }
                else -> LogcatManager.event().debug(PageFinishedFailure(res))
            }
        } catch (e: Throwable) {
            LogcatManager.event().exception(PassThroughThrowable(e))
        }
    }

    // The WebView calls this off the UI thread, and runBlocking holds that thread until the
    // resource service answers. A slow intercept call therefore delays the page's resource load.
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return try {
            if (request != null) {
                // The cookie capture runs for every non-null request, even when interception is
                // off, and is launched without being awaited.
                coroutineScope.launch { webCookiesManager.add(configuration.retailer.retailerName(), request.url) }
            }
            // Requests go through the resource service only when interception is forced; otherwise the default handling applies.
            runBlocking {
                when {
                    !configuration.forceInterceptBrowserRequests -> super.shouldInterceptRequest(view, request)
                    // The cast only selects the superclass overload. A null request is still
                    // handed to the default handling.
                    request == null -> super.shouldInterceptRequest(view, request as WebResourceRequest?)
                    else -> {
                        // The interceptor receives the core script followed by a
                        // brcjs.getRequestData() call. When the core script has not loaded, the
                        // body is null, but the interceptor is still consulted.
                        val body: WebScript? = when (val r = scriptState.value) {
                            is Results.Success -> "${r.data.script}\nbrcjs.getRequestData()".let(::WebScript)
                            else -> null
                        }
                        val input = WebInterceptorRequest(request, body, configuration.resourcesToIntercept)
                        // A null response from the service falls back to default loading, so only
                        // resources the service actually returns are replaced.
                        when (val response = resources.intercept(input)) {
                            null -> super.shouldInterceptRequest(view, request)
                            else -> response.also { LogcatManager.event().debug(WebResponseLog(response)) }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            LogcatManager.event().exception(UnhandledErrorLog(e))
            // Returning null on any error lets the WebView load the request itself, instead of
            // failing it.
            null
        }
    }

    // ProxySelector.setDefault is process-wide. Once a proxy is configured, every java.net
    // connection in the app uses WebProxySelector, and the selector is installed again on each
    // page start.
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        try {
            val proxy = configuration.webProxy
            if (proxy != null) {
                ProxySelector.setDefault(WebProxySelector(proxy))
            }
        } catch (e: Throwable) {
            LogcatManager.event().exception(ErrorLog(e))
        }

        super.onPageStarted(view, url, favicon)

        LogcatManager.event().debug(PageStartedLog(url))
        // Injection on page start needs both the core script and a current action. The action
        // script comes before the core script in the evaluated text. A missing piece only logs the
        // state it found.
        val scripts = scriptState.value
        if (scripts is Results.Success) {
            val scriptData: CoreScript = scripts.data
            val actions = orderRequestState.value
            if (actions is Results.Success) {
                val scriptAction: ScriptAction = actions.data
                "${scriptAction.toScript()}\n${scriptData.script}"
                    .also { script ->
                        LogcatManager.event().debug(PageStartedAction)
                        view?.evaluateJavascript(script) { logPageStartResult(it) }
                    }
            } else LogcatManager.event().debug(ScriptActionsLog(actions))
        } else LogcatManager.event().debug(ScriptsLog(scripts))
    }

    // The teardown is posted to the main thread, so this returns before anything is released.
    // Clearing the native cache and completing orderRequestState stop any further injection by
    // onPageStarted and brGetNativeCache, even in development mode when the view is kept.
    @JvmName("destroy")
    fun destroy() {
        try {
            coroutineScope.launch(Dispatchers.Main) {
                try {
                    LogcatManager.event().debug(DestroyLog)
                    nativeCacheState.value = null
                    orderRequestState.value = Results.Completed
                    webView?.let { v ->
                        v.stopLoading()
                        v.removeJavascriptInterface(JS_INTERFACE_NAME)
                        // In development mode the WebView is kept alive for inspection.
                        if (!configuration.development) {
                            // The view is blanked before it is detached and destroyed, and the
                            // field is nulled so later safe calls become no-ops.
                            v.loadUrl("about:blank")
                            v.removeFromParent()
                            v.destroy()
                            webView = null
                        }
                    }
                } catch (e: Throwable) {
                    LogcatManager.event().exception(DestroyThrowableLog(e))
                }
            }
        } catch (e: Throwable) {
            LogcatManager.event().exception(DestroyErrorLog(e))
        }
    }

    // Starts one orders page request. pageIndex is 1-based; only page 1 passes through Started
    // before InProgress. The outcome arrives later through brGetOrders, not from this call. For
    // example, orders(pageIndex = 2) moves orderRequestState to InProgress, then to Success with
    // the action, and injects a payload ending in brcjs.getUserOrders('2').
    @JvmName("orders")
    fun orders(pageIndex: Int = 1, orderDayCutoff: Long? = null, mostRecentFetchedOrderId: String? = null, cachedOrders: List<Order>? = null) {
        coroutineScope.launch {
            LogcatManager.event().debug(OrderLocateStartLog(pageIndex))
            ordersState.value = Results.Started
            trackService.send(
                Track(
                    "GetOrders Started",
                    JsonPayloads.addConfigProperties(configuration, JsonPayloads.cutOffDayJson(orderDayCutoff)),
                    configuration.bundle,
                    BlinkReceiptLinkingSdk.ota,
                    configuration.uuid
                )
            )

            // logOrdersCache null only logs that it is not configured. true sends
            // FetchedOrdersCache with the size of cachedOrders, which is null when no cache was
            // passed. false sends nothing.
            configuration.logOrdersCache?.let { logOrdersCache ->
                LogcatManager.event().debug(OrderCacheLog(logOrdersCache))
                if (logOrdersCache) {
                    trackService.send(Track("FetchedOrdersCache", JsonPayloads.sizeJson(cachedOrders?.size)))
                }
            } ?: LogcatManager.event().debug(OrderCacheNotConfiguredLog)

            // Without the core script, the call fails with an ErrorFailure tracked as
            // JSCoreLoadFailure, and nothing is injected.
            val data = scriptState.value
            if (data !is Results.Success) {
                val message = OrdersCoreMissingError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("JSCoreLoadFailure") { message() }
                ordersState.value = Failure.ErrorFailure(exception)
                return@launch
            }
            val coreScript: CoreScript = data.data
            val account: Account? = accountService.getAccount(configuration.retailer)
            val credentials: Credentials? = account?.credentials
            // A missing account or missing credentials is published as AccountLinkingFailure
            // rather than ErrorFailure, and it closes the GetOrders tracking with a Completed
            // event.
            if (credentials == null) {
                val message = OrderAccountNotFoundError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("OrdersRecoverable") { message() }
                ordersState.value = Failure.AccountLinkingFailure(exception)
                trackService.send(Track("GetOrders Completed"))

                return@launch
            }
            if (pageIndex == 1) {
                orderRequestState.value = Results.Started
            }
            orderRequestState.value = Results.InProgress
            // The caller's cached orders are converted and serialized into the action. This stays
            // null when no cache was given.
            val orderCache = cachedOrders?.toCachedOrders()?.serializeOrders()
            // Failures reading device state or checking the credentials are reported to
            // configuration.events and become null fields in the action, so the request still
            // proceeds.
            val deviceState: DeviceState? = try {
                DeviceStateManager.get()
            } catch (e: Throwable) {
                configuration.events.exception(OrderLocateThrowableLog(e))
                null
            }
            val credentialsNone: Boolean? = try {
                credentials.isNone()
            } catch (e: Throwable) {
                configuration.events.exception(OrderLocateFailureLog(e))
                null
            }
            val script = ScriptAction(
                action = "GetOrders",
                orderPageIndex = pageIndex,
                orderDayCutoff = orderDayCutoff,
                mostRecentFetchedOrderId = mostRecentFetchedOrderId,
                logging = configuration.debug,
                latestOrdersOnly = configuration.latestOrdersOnly,
                fetchedOrders = orderCache,
                countryCode = configuration.countryCode,
                sdk = configuration.sdk,
                webNavigationEnabled = configuration.webNavigationEnabled,
                nativeCacheEnabled = configuration.nativeCacheEnabled,
                clientId = configuration.clientId,
                deviceId = configuration.deviceId,
                deviceState = deviceState,
                isUserAuthentication = credentialsNone,
                isReauthEnabled = false
            )
            // Publishing the action before evaluation means any navigation the script triggers
            // gets this same action re-injected by onPageStarted.
            orderRequestState.value = Results.Success(script)
            // The payload is the action script, a newline, then the core script, with the page
            // call appended directly after it.
            val payload = "${script.toScript()}\n${coreScript.script}brcjs.getUserOrders('$pageIndex')"
            LogcatManager.event().debug(OrderLocateAction)
            trackService.send(Track("Order Script Injection Started"))

            // WebView methods must run on the UI thread, so evaluation switches to Main.
            withContext(Dispatchers.Main, OrderScriptInjection(this@LinkingWebViewClient, payload))
        }
    }

    // Requests details for one order id, which is embedded verbatim inside double quotes in the
    // script call. The result arrives through brGetOrderDetails. No account check is made here,
    // unlike orders and verify.
    @JvmName("orderDetails")
    fun orderDetails(id: String) {
        coroutineScope.launch {
            LogcatManager.event().debug(OrderLookupLog(id))
            orderDetailsState.value = Results.Started
            val res = scriptState.value
            if (res is Results.Success) {
                val script: CoreScript = res.data
                // Both transitions are set each time; a StateFlow collector may observe only the
                // final Success.
                orderRequestState.value = Results.Started
                orderRequestState.value = Results.InProgress
                val request = ScriptAction(
                    action = "GetOrderDetails",
                    logging = configuration.debug,
                    countryCode = configuration.countryCode,
                    sdk = configuration.sdk,
                    webNavigationEnabled = configuration.webNavigationEnabled,
                    nativeCacheEnabled = configuration.nativeCacheEnabled
                )
                orderRequestState.value = Results.Success(request)
                val payload = "${request.toScript()}\n${script.script}brcjs.getOrderDetails(\"$id\")"
                LogcatManager.event().debug(OrderDetailsAction)
                withContext(Dispatchers.Main, OrderDetailsScriptInjection(this@LinkingWebViewClient, payload))
            } else {
                val message = OrderDetailsCoreMissingError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("OrderDetails") { message() }
                orderDetailsState.value = Failure.ErrorFailure(exception)
            }
        }
    }


    // Injects a verifyAccount call for the configured retailer. The outcome arrives later through
    // brAuthenticateUserRequest and brAuthenticateUserResult, which move verificationState
    // forward.
    @JvmName("verify")
    fun verify() {
        coroutineScope.launch {
            LogcatManager.event().debug(VerificationStartAction)
            verificationState.value = Results.Started
            // The VerifyAccount Started event is sent only while the orders flow is still
            // UnStarted. brAuthenticateUserResult uses the same condition for its Completed event.
            if (ordersState.value is Results.UnStarted) {
                trackService.send(
                    Track(
                        "VerifyAccount Started",
                        JsonPayloads.addConfigProperties(configuration),
                        configuration.bundle,
                        BlinkReceiptLinkingSdk.ota,
                        configuration.uuid
                    )
                )
            }
            val res = scriptState.value
            // A missing core script is an ErrorFailure. A missing account or missing credentials
            // is an AccountLinkingFailure, which also sends VerifyAccount Completed.
            if (res !is Results.Success) {
                val message = CoreScriptLoadError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("VerifyError") { message() }
                verificationState.value = Failure.ErrorFailure(exception)
                return@launch
            }
            LogcatManager.event().debug(VerificationCheckAction)
            val scriptData: CoreScript = res.data
            val account: Account? = accountService.getAccount(configuration.retailer)
            val credentials: Credentials? = account?.credentials
            if (credentials == null) {
                LogcatManager.event().debug(VerificationMissingCredentialsAction)
                val message = AccountNotFoundError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("VerifyError") { message() }
                verificationState.value = Failure.AccountLinkingFailure(exception)
                trackService.send(Track("VerifyAccount Completed"))

                return@launch
            }
            LogcatManager.event().debug(VerificationStartedLog)
            orderRequestState.value = Results.Started
            LogcatManager.event().debug(VerificationInProgressLog)
            orderRequestState.value = Results.InProgress

            // As in orders, these failures are reported to configuration.events and become null
            // fields instead of aborting verification.
            val deviceState: DeviceState? = try {
                DeviceStateManager.get()
            } catch (e: Throwable) {
                configuration.events.exception(LoadFailureCause(e))
                null
            }
            val credentialsNone: Boolean? = try {
                credentials.isNone()
            } catch (e: Throwable) {
                configuration.events.exception(InjectionFailureCause(e))
                null
            }
            val script = ScriptAction(
                action = "VerifyAccount",
                logging = configuration.debug,
                countryCode = configuration.countryCode,
                sdk = configuration.sdk,
                webNavigationEnabled = configuration.webNavigationEnabled,
                nativeCacheEnabled = configuration.nativeCacheEnabled,
                clientId = configuration.clientId,
                deviceId = configuration.deviceId,
                deviceState = deviceState,
                isUserAuthentication = credentialsNone,
                isReauthEnabled = false
            )
            val payload = "${script.toScript()}\n${scriptData.script}brcjs.verifyAccount()"
            LogcatManager.event().debug(ScriptInjectionLog)
            // The action is published before injection so that page starts during verification
            // re-send it.
            orderRequestState.value = Results.Success(script)
            LogcatManager.event().debug(StartVerificationLog)
            trackService.send(Track("Verify Script Injection Started"))
            withContext(Dispatchers.Main, ScriptInjectionRunner(this@LinkingWebViewClient, payload))
        }
    }

    // Returns the current view, possibly null. detach removes it from its parent so the caller can
    // attach it elsewhere. matchToParent defaults to configuration.forceBrowserSize, or to false
    // when that is null.
    @JvmName("webView")
    fun webView(detach: Boolean = false, matchToParent: Boolean = configuration.forceBrowserSize ?: false): WebView? {
        if (detach) {
            LogcatManager.event().debug(WebViewDetachLog)
            webView?.removeFromParent()
        }
        val view = webView
        if (matchToParent) {
            try {
                if (view != null) {
                    // A view that has never been laid out has no params; new MATCH_PARENT params
                    // are created for it.
                    if (view.layoutParams == null) {
                        LogcatManager.event().debug(LayoutParamsNullLog)
                        view.layoutParams = ViewGroup.LayoutParams(
                            /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
                            /* height = */ ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    } else {
                        view.layoutParams.apply {
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }.also {
                            // The modified params are assigned back because setLayoutParams
                            // requests a new layout, whereas mutating the existing object alone
                            // would not.
                            view.layoutParams = it
                            LogcatManager.event().debug(LayoutUpdateLog)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Layout failures are reported and the view is still returned.
                configuration.events.exception(ThrowableSupplier(e))
            }
        }
        return view
    }

    // JavaScript calls this on a WebView background thread, so the work is launched in the scope.
    // The data argument is not read. With credentials, CredentialsScriptRunner runs on Main.
    // Without them, verification fails as AccountLinkingFailure.
    @JavascriptInterface
    @JvmName("brAuthenticateUserRequest")
    fun brAuthenticateUserRequest(data: String) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                configuration.events.debug(VerificationInProgressMessage)
                verificationState.value = Results.InProgress
                configuration.events.debug(AuthenticateRetailerMessage(this@LinkingWebViewClient))
                when (val credentials: Credentials? = accountService.getAccount(configuration.retailer)?.credentials) {
                    null -> {
                        val message = RetailerAccountNotFoundError(this@LinkingWebViewClient)
                        val exception = trackService.sendTrackedException("VerifyAccount Completed") { message() }
                        verificationState.value = Failure.AccountLinkingFailure(exception)
                    }
                    else -> withContext(Dispatchers.Main, CredentialsScriptRunner(this@LinkingWebViewClient, credentials))
                }
            } catch (e: Throwable) {
                // Any exception, including one from the account lookup, is reported and ends
                // verification with an ErrorFailure.
                configuration.events.exception(ForwardedThrowable(e))
                val message = ThrowableMessageLinkingFailure(e, this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("AuthenticateUserRequestError") { message() }
                verificationState.value = Failure.ErrorFailure(exception)
            }
        }
    }

    @JavascriptInterface
    @JvmName("brGetCredentials")
    fun brGetCredentials(data: String) {
        // The JSON from the page is handed to onGetCredentials on IO.
        coroutineScope.launch(Dispatchers.IO, block = IdentityCredentialsTask(data, this@LinkingWebViewClient))
    }

    // Parses the page's authentication result. Success publishes Success(true). A
    // VERIFICATION_NEEDED code goes to RecoverableAuthHandler on Main. Any other failing code
    // becomes an ErrorFailure. Any userInfo sent with the result is reported to analytics.
    @JavascriptInterface
    @JvmName("brAuthenticateUserResult")
    fun brAuthenticateUserResult(data: String) {
        coroutineScope.launch(Dispatchers.IO) {
            LogcatManager.event().debug(VerificationStartMessage)
            verificationState.value = Results.InProgress
            try {
                val result: AuthenticateUser = SerializationUtils.gson.fromJson(data, AuthenticateUser::class.java)
                if (result.success()) {
                    if (ordersState.value is Results.UnStarted) {
                        LogcatManager.event().debug(VerificationDoneMessage)
                        trackService.send(Track("VerifyAccount Completed", JsonPayloads.codeJson(result.code)))
                    }
                    verificationState.value = Results.Success(true)
                } else {
                    result.userInfo?.let { info -> analyticsListener.report(info.parseLogEntry(configuration.uuid)) }
                    if (ordersState.value is Results.UnStarted) {
                        trackService.send(Track("VerifyAccount Completed",
                            JsonPayloads.messageJson(result.message, result.code)
                        ))
                    }
                    if (result.code == AccountLinkingCodes.VERIFICATION_NEEDED) {
                        withContext(Dispatchers.Main, RecoverableAuthHandler(this@LinkingWebViewClient, result))
                    } else {
                        val message = PlainAuthErrorFactory(result, this@LinkingWebViewClient)
                        val exception = trackService.sendTrackedException("BrAuthenticateRequestError") { message() }
                        verificationState.value = Failure.ErrorFailure(exception)
                    }
                }
            } catch (e: Throwable) {
                LogcatManager.event().exception(CaughtErrorProvider(e))
                // When parsing fails after an orders flow has started, the error is only logged,
                // and verificationState stays InProgress.
                if (ordersState.value !is Results.UnStarted) return@launch
                val extra = UnknownErrorFactory(e, this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("AuthenticateUserResultError") { extra() }
                verificationState.value = Failure.ErrorFailure(exception)
            }
        }
    }

    // Replays the cache stored by brUpdateNativeCache into the page. It does nothing when no cache
    // is stored. A loaded core script leads to a getUserOrdersWithCache call carrying the cached
    // value. A failed core script sends an error track. Started or in-progress script states do
    // nothing, and data is only logged.
    @JavascriptInterface
    @JvmName("brGetNativeCache")
    fun brGetNativeCache(data: String?) {
        coroutineScope.launch {
            nativeCacheState.value?.let { value ->
                LogcatManager.event().debug(NativeCacheValueMessage(value, data))
                val state = scriptState.value
                if (state is Results.Success) {
                    "${state.data.script}brcjs.getUserOrdersWithCache(\"$value\")"
                        .also { payload ->
                            LogcatManager.event().debug(NativeCacheActionMessage)
                            withContext(Dispatchers.Main, NativeCacheScriptInjection(this@LinkingWebViewClient, payload))
                        }
                } else if (state is Results.Failure) {
                    trackService.send(
                        Track(
                            "brGetNativeCache error",
                            JsonPayloads.messageJson(state.exception.message, state.exception.code.mapErrorCode())
                        )
                    )
                }
            }
        }
    }

    @JavascriptInterface
    @JvmName("brUpdateNativeCache")
    fun brUpdateNativeCache(data: String) {
        coroutineScope.launch {
            // Each call replaces the stored cache; there is no merging or accumulation.
            nativeCacheState.value = data
            LogcatManager.event().debug(CacheUpdateMessage(data))
        }
    }

    // Parses an orders page result. Success publishes Success and tracks Completed with its code.
    // VERIFICATION_NEEDED is handed to TrackOrdersFailure on Main. Other failing codes, and
    // unparseable JSON, become an ErrorFailure.
    @JavascriptInterface
    @JvmName("brGetOrders")
    fun brGetOrders(data: String) {
        coroutineScope.launch(Dispatchers.IO) {
            fun updateOrders(input: Orders) {
                trackService.send(Track("GetOrders Completed", JsonPayloads.codeJson(input.code)))
                ordersState.value = Results.Success(input)
            }
            try {
                LogcatManager.event().debug(OrdersInProgressMessage)
                ordersState.value = Results.InProgress
                val result = SerializationUtils.gson.fromJson(data, Orders::class.java)
                when {
                    result.success() -> updateOrders(result)
                    else -> {
                        result.userInfo?.let { info ->
                            val entry = info.parseLogEntry(configuration.uuid)
                            analyticsListener.report(entry)
                        }
                        // The Completed track with message and code is sent for every failing
                        // result, before it is split by code.
                        trackService.send(Track("GetOrders Completed",
                            JsonPayloads.messageJson(result.message, result.code)
                        ))
                        when (result.code) {
                            AccountLinkingCodes.VERIFICATION_NEEDED -> withContext(Dispatchers.Main, TrackOrdersFailure(this@LinkingWebViewClient, result))
                            else -> {
                                val exception = trackService.sendTrackedException("GetOrders") {
                                    CreateOrdersErrorWithoutView(result, this@LinkingWebViewClient)()
                                }
                                ordersState.value = Failure.ErrorFailure(exception)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogcatManager.event().exception(ThrowableProvider(e))
                val exception = trackService.sendTrackedException("GetOrders Completed") {
                    CreateUnknownOrdersError(e, this@LinkingWebViewClient)()
                }
                ordersState.value = Failure.ErrorFailure(exception)
            }
        }
    }

    @JavascriptInterface
    @JvmName("brGetOrderDetails")
    fun brGetOrderDetails(data: String) {
        // Parses an order details result. Success and failure are both published on Main.
        // failOrderDetails calls webView(), which may change layout params and so must run on the
        // UI thread.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                orderDetailsState.value = Results.InProgress
                val result = SerializationUtils.gson.fromJson(data, OrderDetails::class.java)
                LogcatManager.event().debug(OrderDetailsResultMessage(result))
                when {
                    result.success() -> {
                        LogcatManager.event().debug(OrderDetailsSuccessMessage)
                        trackService.send(Track("GetOrderDetails Completed", JsonPayloads.codeJson(result.code)))
                        withContext(Dispatchers.Main, PublishOrderDetailsSuccess(this@LinkingWebViewClient, result))
                    }
                    else -> {
                        trackService.send(Track("GetOrders Completed",
                            JsonPayloads.messageJson(result.message, result.code)
                        ))
                        result.userInfo?.let { info ->
                            val entry = info.parseLogEntry(configuration.uuid)
                            analyticsListener.report(entry)
                        }
                        withContext(Dispatchers.Main, OrderDetailsFailureUpdater(this@LinkingWebViewClient, result))
                    }
                }
            } catch (e: Throwable) {
                LogcatManager.event().exception(FailureCauseProvider(e))
                // Parse errors go to TrackOrderDetailsFailure on Main, again without changing
                // orderDetailsState here.
                withContext(Dispatchers.Main, TrackOrderDetailsFailure(this@LinkingWebViewClient, e))
            }
        }
    }

    @JavascriptInterface
    @JvmName("brUserInputRequired")
    fun brUserInputRequired(data: String) {
        // UserInputTask runs in the scope's own context, not on IO or Main.
        coroutineScope.launch(block = UserInputTask(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brLog")
    fun brLog(message: String?) {
        // Page log messages are only written to the debug log.
        LogcatManager.event().debug(ParseErrorMessage(message))
    }

    @JavascriptInterface
    @JvmName("brAnalytics")
    fun brAnalytics(data: String?) {
        // Analytics data from the page is processed by BrAnalyticsSender on IO.
        coroutineScope.launch(Dispatchers.IO, block = BrAnalyticsSender(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brParsingException")
    fun brParsingException(data: String?) {
        // A parsing exception from the page fails whichever of the verification and orders flows
        // has started, possibly both. The order-details flow is left untouched.
        coroutineScope.launch(Dispatchers.Main) {
            // Only flows that were already started are failed.
            if (verificationState.value != Results.UnStarted) {
                val exception = trackService.sendTrackedException("ParsingException") { ParsingErrorFactory(this@LinkingWebViewClient)() }
                verificationState.value = Failure.ErrorFailure(exception)
            }
            if (ordersState.value != Results.UnStarted) {
                val exception = trackService.sendTrackedException("GetOrdersFailed") { ParsingErrorFactoryAlt(this@LinkingWebViewClient)() }
                ordersState.value = Failure.ErrorFailure(exception)
            }
            when (data) {
                null -> {}
                else -> LogcatManager.event().debug(MessageSupplier(data))
            }
        }
    }

    @JavascriptInterface
    @JvmName("brEvent")
    fun brEvent(data: String?) {
        // Events from the page are tracked through parseEvents, with credential redaction.
        coroutineScope.launch(block = EventSendingTask(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brLoadUrlInfo")
    fun brLoadUrlInfo(data: String?) {
        // Both URL callbacks run their actions on Main.
        coroutineScope.launch(Dispatchers.Main, block = LoadUrlAction(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brLoadUrl")
    fun brLoadUrl(data: String?) {
        coroutineScope.launch(Dispatchers.Main, block = LoadUrlTask(data, this@LinkingWebViewClient))
    }

    // Only the fact that the script finished is logged; the value returned by the script is
    // ignored.
    private fun logScriptResult(s: String?) {
        LogcatManager.event().debug(ScriptResultLog)
    }

    private fun logPageStartResult(s: String?) {
        LogcatManager.event().debug(PageStartedScriptAction)
    }

    // Sends page events to tracking. A leading '[' marks a JSON array, and each element is sent
    // separately; anything else is parsed as one JSON object. Each event is stamped with the
    // current epoch milliseconds. For example, an array of two objects leads to two sends, each
    // carrying a timestamp.
    private suspend fun parseEvents(events: String?) {
        try {
            val handled = events?.let { json ->
                if (configuration.development) {
                    // In development mode the raw, unredacted JSON is written to the debug log.
                    LogcatManager.event().debug { json }
                }

                // Stored credentials are removed from the events before they are tracked.
                val redacted = json.replaceMatchesWithTemplate(buildSet {
                    // Only non-empty usernames and passwords of Password credentials are redacted.
                    // Other credential types, or no account, yield an empty set, and nothing is
                    // replaced.
                    val account = accountService.getAccount(configuration.retailer)
                    account?.credentials?.let { credentials ->
                        if (credentials is Credentials.Password) {
                            if (credentials.username.isNotEmpty()) {
                                add(credentials.username)
                            }
                            if (credentials.password.isNotEmpty()) {
                                add(credentials.password)
                            }
                        } else {
                            configuration.events.debug { "no credentials to redact" }
                        }
                    }
                })

                // An empty string makes first() throw. The outer catch then tracks Parse Events
                // with the exception message.
                if (redacted.first() != '[') {
                    trackService.send(
                        SerializationUtils.gson.fromJson(redacted, JsonObject::class.java).also {
                            it.addProperty("timestamp", Date().time)
                        }
                    )
                } else {
                    for (element in redacted.parseJsonArray()) {
                        try {
                            // An element that is not an object is logged and skipped, so the rest
                            // of the array is still sent.
                            element.asJsonObject?.let { item ->
                                item.addProperty("timestamp", Date().time)
                                trackService.send(item)
                            }
                        } catch (e: Throwable) {
                            LogcatManager.event().exception { e }
                        }
                    }
                }
                // Ending the block with Unit makes handled null only when events itself was null.
                // That case is tracked as a parse failure.
                Unit
            }

            if (handled == null) {
                trackService.send(Track("Parse Events", "Failed to parse json text".messageJson()))
            }
        } catch (e: Throwable) {
            LogcatManager.event().exception { e }
            trackService.send(Track("Parse Events", e.message.messageJson()))
        }
    }

    // Stores credentials the page read from a login form. The update happens only when an account
    // for the retailer already exists and both username and password are non-blank. It keeps the
    // existing retailerId, replaces the credentials and marks them as WEB. Any failure is reported
    // to configuration.events.
    private suspend fun onGetCredentials(json: String) {
        LogcatManager.event().debug { "Received brGetCredentials callback" }

        runCatching {
            val identity = SerializationUtils.gson.fromJson(json, Identity::class.java)
            val account = accountService.getAccount(configuration.retailer)
            if (account != null) {
                if (!identity.username.isNullOrBlank() && !identity.password.isNullOrBlank()) {
                    accountService.saveAccount(
                        Account(account.retailerId, Credentials.Password(identity.username, identity.password)),
                        IdentityType.WEB
                    )
                }
            }
        }.onFailure {
            configuration.events.exception { it }
        }
    }

    private fun injectNativeCache(script: String) {
        // The tracking event is sent from the evaluation callback, so it is skipped entirely when
        // there is no view.
        webView?.evaluateJavascript(script) {
            LogcatManager.event().debug { "native cache script injection" }
            trackService.send(Track("brGetNativeCache", JsonObject()))
        }
    }

    // Publishes an AccountLinkingFailure for the details flow, with the mapped result code and
    // message. It attaches the current view, obtained through webView() with its default
    // arguments, which may set MATCH_PARENT params when forceBrowserSize is true.
    private suspend fun failOrderDetails(details: OrderDetails) {
        orderDetailsState.value = Results.Failure.AccountLinkingFailure(
            sendTrackedException(trackService, "OrderDetails") {
                AccountLinkingException(
                    details.code.mapErrorCode(),
                    details.message,
                    configuration.uuid,
                    webView()
                )
            }
        )
    }

    // Adapts private suspend methods into blocks that launch can run while keeping a reference to
    // this client.
    class EventSendingTask(private val data: String?, private val client: LinkingWebViewClient) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = client.parseEvents(data)
    }

    class IdentityCredentialsTask(private val data: String, private val client: LinkingWebViewClient) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = client.onGetCredentials(data)
    }

    // The log-message classes below are suppliers, so each message string is built only when the
    // logger invokes them.
    class NativeCacheValueMessage(private val value: String, private val data: String?) : () -> String {
        override fun invoke(): String = "cache value from get native cache $value, data: $data"
    }

    object NativeCacheActionMessage : () -> String {
        override fun invoke(): String = "native cache action"
    }

    class NativeCacheScriptInjection(private val client: LinkingWebViewClient, private val script: String) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = client.injectNativeCache(script)
    }

    class OrderDetailsResultMessage(private val details: OrderDetails) : () -> String {
        override fun invoke(): String = "order details javascript results: $details"
    }

    class OrderDetailsFailureUpdater(private val client: LinkingWebViewClient, private val details: OrderDetails) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = client.failOrderDetails(details)
    }

    // These Throwable suppliers pass a caught exception to the exception logger without wrapping
    // it.
    class UnhandledErrorLog(private val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable {
            return e
        }
    }

    object WebViewCreateLog : () -> String {
        override fun invoke(): String = "creating web view from delegate"
    }

    object WebViewDestroyLog : () -> String {
        override fun invoke(): String = "destroying web view"
    }

    object WebViewKilledLog : () -> String {
        override fun invoke(): String = "system killed the web view rendering process to reclaim memory"
    }

    class ScriptsLog(private val results: Results<CoreScript>) : () -> String {
        override fun invoke(): String = "scripts $results"
    }

    class ScriptActionsLog(private val results: Results<ScriptAction>) : () -> String {
        override fun invoke(): String = "script actions $results"
    }

    object PageStartedScriptAction : () -> String {
        override fun invoke(): String = "page started script injection"
    }

    object PageStartedAction : () -> String {
        override fun invoke(): String = "on page started action"
    }

    class PageStartedLog(private val url: String?) : () -> String {
        override fun invoke(): String = "page started $url"
    }

    class PageFinishedLog(private val url: String?) : () -> String {
        override fun invoke(): String = "page finished $url"
    }

    class PageFinishedFailure(private val results: Results<CoreScript>) : () -> String {
        override fun invoke(): String = "page finished scripts $results"
    }

    object PageFinishedAction : () -> String {
        override fun invoke(): String = "on page finished action"
    }

    object ScriptResultLog : () -> String {
        override fun invoke(): String = "page finished script injection"
    }

    object DestroyLog : () -> String {
        override fun invoke(): String = "destroying linking web view client"
    }

    class DestroyThrowableLog(private val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable = e
    }

    class DestroyErrorLog(private val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable = e
    }

    class ErrorLog(val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable = e
    }

    object VerificationStartAction : () -> String {
        override fun invoke(): String = "start account verification"
    }

    object VerificationCheckAction : () -> String {
        override fun invoke(): String = "verification checking credentials"
    }

    object VerificationMissingCredentialsAction : () -> String {
        override fun invoke(): String = "verification can't find credentials"
    }

    class WebResponseLog(private val response: WebResourceResponse?) : () -> String {
        override fun invoke(): String {
            return "web view response from interceptor $response"
        }
    }

    // The error factories are invoked inside sendTrackedException, so the exception is created
    // only on the failure path. Each carries a code from AccountLinkingCodes and the session uuid.
    class OrdersCoreMissingError(private val linkingWebViewClient: LinkingWebViewClient) {
        suspend operator fun invoke(): AccountLinkingException {
            return AccountLinkingException(
                AccountLinkingCodes.JS_CORE_LOAD_FAILURE,
                "orders unable to find core javascript",
                linkingWebViewClient.configuration.uuid
            )
        }
    }

    class OrderScriptInjection(
        private val linkingWebViewClient: LinkingWebViewClient,
        private val script: String
    ) : suspend (CoroutineScope) -> Unit {

        object OrderInjectionAction : () -> String {
            override fun invoke(): String {
                return "orders script injection"
            }
        }

        private fun logInjectionCompleted(
            linkingWebViewClient: LinkingWebViewClient,
            result: String
        ) {
            LogcatManager.event().debug(OrderInjectionAction)
            linkingWebViewClient.trackService.send(Track("Order Script Injection Completed"))
        }

        /**
         * When there is no view, nothing is evaluated and the Completed track is never sent.
         * Completion marks the end of script evaluation, not the arrival of orders.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            linkingWebViewClient.webView?.evaluateJavascript(script) {
                logInjectionCompleted(linkingWebViewClient, it)
            }
        }
    }

    object OrderLocateAction : () -> String {
        override fun invoke(): String {
            return "start locating orders action"
        }
    }

    class OrderLocateFailureLog(private val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable {
            return e
        }
    }

    class OrderLocateThrowableLog(private val e: Throwable) : () -> Throwable {
        override fun invoke(): Throwable {
            return e
        }
    }

    // The message includes the configured retailer id, to show which lookup failed.
    class OrderAccountNotFoundError(private val linkingWebViewClient: LinkingWebViewClient) {
        suspend operator fun invoke(): AccountLinkingException {
            return AccountLinkingException(
                AccountLinkingCodes.MISSING_CREDENTIALS,
                "orders unable to find account by retailer id ${linkingWebViewClient.configuration.retailer.retailerId}",
                linkingWebViewClient.configuration.uuid
            )
        }
    }

    object OrderCacheNotConfiguredLog : () -> String {
        override fun invoke(): String {
            return "Log order cache not configured"
        }
    }

    class OrderCacheLog(private val enabled: Boolean) : () -> String {
        override fun invoke(): String {
            return "Log Order Cache $enabled"
        }
    }

    class OrderLocateStartLog(private val number: Int) : () -> String {
        override fun invoke(): String {
            return "start locating orders $number"
        }
    }

    object OrderDetailsAction : () -> String {
        override fun invoke(): String {
            return "order details action"
        }
    }

    class OrderLookupLog(private val orderId: String) : () -> String {
        override fun invoke(): String {
            return "looking for order details $orderId"
        }
    }

    class OrderDetailsCoreMissingError(private val linkingWebViewClient: LinkingWebViewClient) {
        suspend operator fun invoke(): AccountLinkingException {
            return AccountLinkingException(
                AccountLinkingCodes.JS_CORE_LOAD_FAILURE,
                "order details unable to find core javascript",
                linkingWebViewClient.configuration.uuid
            )
        }
    }

    class OrderDetailsScriptInjection(
        private val linkingWebViewClient: LinkingWebViewClient,
        private val script: String
    ) : suspend (CoroutineScope) -> Unit {

        object OrderDetailsScriptAction : () -> String {
            override fun invoke(): String {
                return "order details script injection"
            }
        }

        private fun logEvaluation(result: String) {
            LogcatManager.event().debug(OrderDetailsScriptAction)
        }

        /**
         * The evaluation result is passed through but not recorded; only a fixed message is
         * logged.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            linkingWebViewClient.webView?.evaluateJavascript(script) {
                logEvaluation(it)
            }
        }
    }

    // Routes every connection through the single configured web proxy.
    class WebProxySelector(
        private val proxy: WebProxy?,
    ) : ProxySelector() {

        /**
         * Returns the same single proxy for every URI, with no direct-connection fallback in the
         * list.
         */
        override fun select(uri: URI?): List<Proxy> {
            val proxies = listOf(proxy.toProxy())
            LogcatManager.event().debug { "Proxy Select $proxies" }
            return proxies
        }

        /**
         * Failed connections are only logged. Nothing is retried or removed, so later selects
         * return the same proxy.
         */
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
            LogcatManager.event().debug { "Connection Failed Uri: $uri : Socket Address: $sa" }
            if (ioe != null) {
                LogcatManager.event().exception { ioe }
            }
        }

    }
}
