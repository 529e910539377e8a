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
import androidx.webkit.WebViewClientCompat
import com.microblink.core.DeviceState
import com.microblink.core.DeviceStateManager
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WebCookiesManager
import com.microblink.digital.analytics.Track
import com.microblink.digital.analytics.TrackService
import com.microblink.digital.analytics.TracksFactory
import com.microblink.digital.analytics.Uuid
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.web.AccountLinkingService
import com.microblink.linking.web.AnalyticsListener
import com.microblink.linking.web.CoreScript
import com.microblink.linking.web.RetailerProvider
import com.microblink.linking.web.ScriptAction
import com.microblink.linking.web.SdkLevel
import com.microblink.linking.web.WebInterceptorRequest
import com.microblink.linking.web.WebScript
import com.microblink.linking.web.WebViewConfig
import com.microblink.linking.web.OrderCache
import com.microblink.linking.web.JsonPayloads
import com.microblink.linking.web.isNone
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.parseLogEntry
import com.microblink.linking.web.removeFromParent
import com.microblink.linking.web.sendTrackedException
import com.microblink.linking.web.toRect
import com.microblink.logcat.LogcatManager
import java.net.ProxySelector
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

internal class LinkingWebViewClient(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val configuration: WebLinkingConfig,
    webViewDelegate: WebViewDelegate,
    private val accountService: AccountLinkingService,
    private val retailerService: RetailerProvider,
    private val resources: WebResourceService,
    private val webCookiesManager: WebCookiesManager.Cookie,
    preview: (View) -> Unit = {}
) : WebViewClientCompat() {

    companion object {
        const val JS_INTERFACE_NAME = "alpkit"
        const val PARSING_EXCEPTION_MESSAGE = "Parsing Exception"
    }

    private val orderDetailsState = MutableStateFlow<Results<OrderDetailsInfo>>(Results.UnStarted)
    private val ordersState = MutableStateFlow<Results<Orders>>(Results.UnStarted)
    private val verificationState = MutableStateFlow<Results<Boolean>>(Results.UnStarted)
    private val scriptState = MutableStateFlow<Results<CoreScript>>(Results.UnStarted)
    private val nativeCacheState = MutableStateFlow<String?>(null)
    private val orderRequestState = MutableStateFlow<Results<ScriptAction>>(Results.UnStarted)
    private val trackService: TrackService = TracksFactory.create(
        context = context,
        uuid = Uuid(configuration.uuid),
        retailer = configuration.retailer.trackingId()
    )
    private val userInfoStore: AnalyticsListener = AnalyticsDispatcher(coroutineScope, context)
    private var webView: WebView? = webViewDelegate.view

    init {
        webView?.let { view ->
            view.addJavascriptInterface(this, JS_INTERFACE_NAME)
            view.webViewClient = this
        }

        coroutineScope.launch(Dispatchers.Main, block = PreviewDispatcher(preview, this@LinkingWebViewClient))
        coroutineScope.launch {
            flow(ScriptBundleFlow(this@LinkingWebViewClient))
                .flowOn(Dispatchers.IO)
                .catch(JsCoreFailureHandler(this@LinkingWebViewClient))
                .onCompletion(ScriptsCompletionLogger(null))
                .collect(SuccessCollector(this@LinkingWebViewClient))
        }
        coroutineScope.launch { orderRequestState.collect(ScriptActionsCollector(this@LinkingWebViewClient)) }
    }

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

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        if (!SdkLevel.supportsOreo() || detail == null || detail.didCrash()) {
            return false
        }
        LogcatManager.event().debug(WebViewKilledLog)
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
                userAgent = configuration.agent,
                defaultSize = toDisplayMetrics(context)?.toRect(),
                forceBrowserRequestSize = configuration.forceBrowserSize,
                disableDomStorage = configuration.forceDisableDomStorage
            ),
            LogcatManager.event()
        ).view
        return true
    }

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

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return try {
            if (request != null) {
                coroutineScope.launch { webCookiesManager.add(configuration.retailer.retailerName(), request.url) }
            }
            // Requests go through the resource service only when interception is forced; otherwise the default handling applies.
            runBlocking {
                when {
                    !configuration.forceInterceptBrowserRequests -> super.shouldInterceptRequest(view, request)
                    request == null -> super.shouldInterceptRequest(view, request)
                    else -> {
                        val body: WebScript? = when (val r = scriptState.value) {
                            is Results.Success -> "${r.data.script}\nbrcjs.getRequestData()".let(::WebScript)
                            else -> null
                        }
                        val input = WebInterceptorRequest(request, body, configuration.resourcesToIntercept)
                        when (val response = resources.intercept(input)) {
                            null -> super.shouldInterceptRequest(view, request)
                            else -> response.also { LogcatManager.event().debug(WebResponseLog(response)) }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            LogcatManager.event().exception(UnhandledErrorLog(e))
            null
        }
    }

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

    @JvmName("orders")
    fun orders(listType: Int = 1, orderDayCutoff: Long?, mostRecentFetchedOrderId: String? = null, cachedOrders: List<Order>? = null) {
        coroutineScope.launch {
            LogcatManager.event().debug(OrderLocateStartLog(listType))
            ordersState.value = Results.Started
            trackService.send(
                Track(
                    "GetOrders Started",
                    JsonPayloads.addConfigProperties(configuration, JsonPayloads.cutOffDayJson(orderDayCutoff)),
                    configuration.bundle,
                    BlinkReceiptLinkingSdk.ota(),
                    configuration.uuid
                )
            )

            configuration.logOrdersCache?.let { logOrdersCache ->
                LogcatManager.event().debug(OrderCacheLog(logOrdersCache))
                if (logOrdersCache) {
                    trackService.send(Track("FetchedOrdersCache", JsonPayloads.sizeJson(cachedOrders?.size)))
                }
            } ?: LogcatManager.event().debug(OrderCacheNotConfiguredLog)

            val data = scriptState.value
            if (data !is Results.Success) {
                val message = OrdersCoreMissingError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("JSCoreLoadFailure") { message }
                ordersState.value = Failure.ErrorFailure(exception)
                return@launch
            }
            val coreScript: CoreScript = data.data
            val account: Account? = accountService.getAccount(configuration.retailer)
            val credentials: Credentials? = account?.credentials()
            if (credentials == null) {
                val message = OrderAccountNotFoundError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("OrdersRecoverable") { message }
                ordersState.value = Failure.AccountLinkingFailure(exception)
                trackService.send(Track("GetOrders Completed"))

                return@launch
            }
            if (listType == 1) {
                orderRequestState.value = Results.Started
            }
            orderRequestState.value = Results.InProgress
            val orderCache = (cachedOrders?.let(OrderCache::toCachedOrders)?.let(OrderCache::serializeOrders))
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
                name = "GetOrders",
                pageIndex = listType,
                orderDateCutoff = orderDayCutoff,
                mostRecentFetchedOrderId = mostRecentFetchedOrderId,
                outputDebugInfo = configuration.debug,
                latestOrdersOnly = configuration.latestOrdersOnly,
                orderCache = orderCache,
                countryCode = configuration.countryCode,
                sdkVersion = configuration.sdk,
                web = configuration.webNavigationEnabled,
                storage = configuration.nativeCacheEnabled,
                clientId = configuration.clientId,
                deviceId = configuration.deviceId,
                deviceState = deviceState,
                credentials = credentialsNone,
                retry = false
            )
            orderRequestState.value = Results.Success(script)
            val payload = "${script.toScript()}\n${coreScript.script}brcjs.getUserOrders('$listType')"
            LogcatManager.event().debug(OrderLocateAction)
            trackService.send(Track("Order Script Injection Started"))

            withContext(Dispatchers.Main, OrderScriptInjection(this@LinkingWebViewClient, payload))
        }
    }

    @JvmName("orderDetails")
    fun orderDetails(id: String) {
        coroutineScope.launch {
            LogcatManager.event().debug(OrderLookupLog(id))
            orderDetailsState.value = Results.Started
            val res = scriptState.value
            if (res is Results.Success) {
                val script: CoreScript = res.data
                orderRequestState.value = Results.Started
                orderRequestState.value = Results.InProgress
                val request = ScriptAction(
                    name = "GetOrderDetails",
                    outputDebugInfo = configuration.debug,
                    countryCode = configuration.countryCode,
                    sdkVersion = configuration.sdk,
                    web = configuration.webNavigationEnabled,
                    storage = configuration.nativeCacheEnabled
                )
                orderRequestState.value = Results.Success(request)
                val payload = "${request.toScript()}\n${script.script}brcjs.getOrderDetails(\"$id\")"
                LogcatManager.event().debug(OrderDetailsAction)
                withContext(Dispatchers.Main, OrderDetailsScriptInjection(this@LinkingWebViewClient, payload))
            } else {
                val message = OrderDetailsCoreMissingError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("OrderDetails") { message }
                orderDetailsState.value = Failure.ErrorFailure(exception)
            }
        }
    }


    @JvmName("verify")
    fun verify() {
        coroutineScope.launch {
            LogcatManager.event().debug(VerificationStartAction)
            verificationState.value = Results.Started
            if (ordersState.value is Results.UnStarted) {
                trackService.send(
                    Track(
                        "VerifyAccount Started",
                        JsonPayloads.addConfigProperties(configuration),
                        configuration.bundle,
                        BlinkReceiptLinkingSdk.ota(),
                        configuration.uuid
                    )
                )
            }
            val res = scriptState.value
            if (res !is Results.Success) {
                val message = CoreScriptLoadError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("VerifyError") { message }
                verificationState.value = Failure.ErrorFailure(exception)
                return@launch
            }
            LogcatManager.event().debug(VerificationCheckAction)
            val scriptData: CoreScript = res.data
            val account: Account? = accountService.getAccount(configuration.retailer)
            val credentials: Credentials? = account?.credentials()
            if (credentials == null) {
                LogcatManager.event().debug(VerificationMissingCredentialsAction)
                val message = AccountNotFoundError(this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("VerifyError") { message }
                verificationState.value = Failure.AccountLinkingFailure(exception)
                trackService.send(Track("VerifyAccount Completed"))

                return@launch
            }
            LogcatManager.event().debug(VerificationStartedLog)
            orderRequestState.value = Results.Started
            LogcatManager.event().debug(VerificationInProgressLog)
            orderRequestState.value = Results.InProgress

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
                name = "VerifyAccount",
                outputDebugInfo = configuration.debug,
                countryCode = configuration.countryCode,
                sdkVersion = configuration.sdk,
                web = configuration.webNavigationEnabled,
                storage = configuration.nativeCacheEnabled,
                clientId = configuration.clientId,
                deviceId = configuration.deviceId,
                deviceState = deviceState,
                credentials = credentialsNone,
                retry = false
            )
            val payload = "${script.toScript()}\n${scriptData.script}brcjs.verifyAccount()"
            LogcatManager.event().debug(ScriptInjectionLog)
            orderRequestState.value = Results.Success(script)
            LogcatManager.event().debug(StartVerificationLog)
            trackService.send(Track("Verify Script Injection Started"))
            withContext(Dispatchers.Main, ScriptInjectionRunner(this@LinkingWebViewClient, payload))
        }
    }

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
                    if (view.layoutParams == null) {
                        LogcatManager.event().debug(LayoutParamsLog)
                        view.layoutParams = ViewGroup.LayoutParams(
                            /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
                            /* height = */ ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    } else {
                        view.layoutParams.apply {
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }.also {
                            view.layoutParams = it
                            LogcatManager.event().debug(LayoutUpdateLog)
                        }
                    }
                }
            } catch (e: Throwable) {
                configuration.events.exception(ThrowableSupplier(e))
            }
        }
        return view
    }

    @JavascriptInterface
    @JvmName("brAuthenticateUserRequest")
    fun brAuthenticateUserRequest(data: String) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                configuration.events.debug(VerificationInProgressMessage)
                verificationState.value = Results.InProgress
                configuration.events.debug(AuthenticateRetailerMessage(this@LinkingWebViewClient))
                when (val credentials: Credentials? = accountService.getAccount(configuration.retailer)?.credentials()) {
                    null -> {
                        val message = RetailerAccountNotFoundError(this@LinkingWebViewClient)
                        val exception = trackService.sendTrackedException("VerifyAccount Completed") { message }
                        verificationState.value = Failure.AccountLinkingFailure(exception)
                    }
                    else -> withContext(Dispatchers.Main, CredentialsScriptRunner(this@LinkingWebViewClient, credentials))
                }
            } catch (e: Throwable) {
                configuration.events.exception(ForwardedThrowable(e))
                val message = ThrowableMessageLinkingFailure(e, this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("AuthenticateUserRequestError") { message }
                verificationState.value = Failure.ErrorFailure(exception)
            }
        }
    }

    @JavascriptInterface
    @JvmName("brGetCredentials")
    fun brGetCredentials(data: String) {
        coroutineScope.launch(Dispatchers.IO, block = IdentityCredentialsTask(data, this@LinkingWebViewClient))
    }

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
                    result.userInfo?.let { info -> userInfoStore.report(parseLogEntry(info, configuration.uuid)) }
                    if (ordersState.value is Results.UnStarted) {
                        trackService.send(Track("VerifyAccount Completed",
                            JsonPayloads.messageJson(result.message, result.code)
                        ))
                    }
                    if (result.code == 1004) {
                        withContext(Dispatchers.Main, RecoverableAuthHandler(this@LinkingWebViewClient, result))
                    } else {
                        val message = PlainAuthErrorFactory(result, this@LinkingWebViewClient)
                        val exception = trackService.sendTrackedException("BrAuthenticateRequestError") { message }
                        verificationState.value = Failure.ErrorFailure(exception)
                    }
                }
            } catch (e: Throwable) {
                LogcatManager.event().exception(CaughtErrorProvider(e))
                if (ordersState.value !is Results.UnStarted) return@launch
                val extra = UnknownErrorFactory(e, this@LinkingWebViewClient)
                val exception = trackService.sendTrackedException("AuthenticateUserResultError") { extra }
                verificationState.value = Failure.ErrorFailure(exception)
            }
        }
    }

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
                            JsonPayloads.messageJson(state.exception.message, mapErrorCode(state.exception.code()))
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
            nativeCacheState.value = data
            LogcatManager.event().debug(CacheUpdateMessage(data))
        }
    }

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
                        result.userInfo?.let { data ->
                            val entry = parseLogEntry(data, configuration.uuid)
                            userInfoStore.report(entry)
                        }
                        trackService.send(Track("GetOrders Completed",
                            JsonPayloads.messageJson(result.message, result.code)
                        ))
                        when (result.code) {
                            1004 -> withContext(Dispatchers.Main, TrackOrdersFailure(this@LinkingWebViewClient, result))
                            else -> {
                                val exception = trackService.sendTrackedException("GetOrders") {
                                    CreateOrdersErrorWithoutCode(result, this@LinkingWebViewClient)
                                }
                                ordersState.value = Failure.ErrorFailure(exception)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogcatManager.event().exception(ThrowableProvider(e))
                val exception = trackService.sendTrackedException("GetOrders Completed") {
                    CreateUnknownOrdersError(e, this@LinkingWebViewClient)
                }
                ordersState.value = Failure.ErrorFailure(exception)
            }
        }
    }

    @JavascriptInterface
    @JvmName("brGetOrderDetails")
    fun brGetOrderDetails(data: String) {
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
                        result.userInfo?.let { data ->
                            val entry = parseLogEntry(data, configuration.uuid)
                            userInfoStore.report(entry)
                        }
                        withContext(Dispatchers.Main, OrderDetailsFailureUpdater(this@LinkingWebViewClient, result))
                    }
                }
            } catch (e: Throwable) {
                LogcatManager.event().exception(FailureCauseProvider(e))
                withContext(Dispatchers.Main, TrackOrderDetailsFailure(this@LinkingWebViewClient, e))
            }
        }
    }

    @JavascriptInterface
    @JvmName("brUserInputRequired")
    fun brUserInputRequired(data: String) {
        coroutineScope.launch(block = UserInputTask(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brLog")
    fun brLog(message: String?) {
        LogcatManager.event().debug(ParseErrorMessage(message))
    }

    @JavascriptInterface
    @JvmName("brAnalytics")
    fun brAnalytics(data: String?) {
        coroutineScope.launch(Dispatchers.IO, block = BrAnalyticsSender(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brParsingException")
    fun brParsingException(data: String?) {
        coroutineScope.launch(Dispatchers.Main) {
            // Only flows that were already started are failed.
            if (verificationState.value != Results.UnStarted) {
                val exception = trackService.sendTrackedException("ParsingException") { ParsingErrorFactory(this@LinkingWebViewClient) }
                verificationState.value = Failure.ErrorFailure(exception)
            }
            if (ordersState.value != Results.UnStarted) {
                val exception = trackService.sendTrackedException("GetOrdersFailed") { ParsingErrorFactoryAlt(this@LinkingWebViewClient) }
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
        coroutineScope.launch(block = EventSendingTask(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brLoadUrlInfo")
    fun brLoadUrlInfo(data: String?) {
        coroutineScope.launch(Dispatchers.Main, block = LoadUrlAction(data, this@LinkingWebViewClient))
    }

    @JavascriptInterface
    @JvmName("brLoadUrl")
    fun brLoadUrl(data: String?) {
        coroutineScope.launch(Dispatchers.Main, block = LoadUrlTask(data, this@LinkingWebViewClient))
    }

    private fun logScriptResult(s: String?) {
        LogcatManager.event().debug(ScriptResultLog)
    }

    private fun logPageStartResult(s: String?) {
        LogcatManager.event().debug(PageStartedScriptAction)
    }
}
