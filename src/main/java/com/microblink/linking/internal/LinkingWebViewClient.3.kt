package com.microblink.linking.internal

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.microblink.digital.analytics.TrackService
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.CoreScript
import com.microblink.linking.web.mapErrorCode
import com.microblink.linking.web.sendTrackedException
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Web view client is responsible for removing the javascript interface as soon as the
 * navigation has taken place and the user input page has been loaded.
 */
internal class LinkingWebViewClient(
    val trackService: TrackService,
    val configuration: Configuration,
    val ordersState: MutableStateFlow<Results<Flow<Orders>>?>,
    val verificationState: MutableStateFlow<Results<String>?>
) : WebViewClientCompat() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        LogcatManager.event().debug(NavigationLog(url))
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        LogcatManager.event().debug(PageFinishedLog(url))
        LogcatManager.event().debug { "on page finished action" }
        LogcatManager.event().debug { "page finished script injection" }
        //provide scripts that are used to support web application interface
        injectLinkingScripts(view = view,
            onResult = { scripts: Results<CoreScript> ->
                LogcatManager.event().debug(PageFinishedScriptsLog(scripts))
                when (scripts) {
                    is Results.Success -> {
                        //inject scripts
                        view.addJavascriptInterface(
                            LinkingJavaScriptInterface(
                                ordersState = ordersState,
                                verificationState = verificationState,
                                trackService = trackService,
                                core = scripts.data,
                                webView = { view },
                                stateId = { configuration.uuid }
                            ),
                            "jsInterface"
                        )
                    }
                    is Results.Failure -> {
                        ordersState.value =
                            scripts.mapFailure<Flow<Orders>>(trackService, configuration.uuid)
                                .toFailure()
                    }
                }
            } as (Results<CoreScript>?) -> Unit
        )
    }

    override fun onPageCommitVisible(view: WebView, url: String?) {
        LogcatManager.event().debug(PageCommitVisibleLog(url))

        //if session id not available update the session id as early as possible
        SpidrConfiguration.eagerSessionId(view.context)

    }

    override fun onReceivedErrorCompat(
        view: WebView,
        request: WebResourceRequestCompat,
        error: WebResourceErrorCompat
    ) {
        LogcatManager.event().exception(
            ExceptionProvider(PageJavaScriptError("error=$error"))
        )
    }

}

private interface LinkingWebViewClientAction {

    suspend fun runSuspend(scope: CoroutineScope)

}

private class WebViewRemovalTask(
    private val client: LinkingWebViewClient
) : LinkingWebViewClientAction {

    override suspend fun runSuspend(scope: CoroutineScope) : Unit = withContext(Dispatchers.IO) {
        try {
            withTimeoutOrNull(timeMillis = 3_000L) {
                LogcatManager.event().debug(JavaScriptInterfaceRemovalLog)
                withContext(Dispatchers.Main) {
                    client.webView().clearFormData()
                    client.webView().clearHistory()
                    client.webView().clearCache(true)
                    client.webView().removeJavascriptInterface("jsInterface")
                    client.webView().removeAllViews()
                }
            }
            true
        } catch (t: Throwable) {
            LogcatManager.event().exception(RemovalErrorProvider(error = t))
        }
    }

}

private class ExceptionProvider(private val error: Throwable) : () -> Throwable {

    override fun invoke(): Throwable = error

}

private class RemovalErrorProvider(private val error: Throwable) : () -> Throwable {

    override fun invoke(): Throwable = error

}

private class NavigationLog(private val url: String) : () -> String {

    override fun invoke(): String = "navigating to $url"

}

private class PageCommitVisibleLog(private val url: String?) : () -> String {

    override fun invoke(): String = "page commit visible $url"
}

private val JavaScriptInterfaceRemovalLog: () -> String = {
    "removing java script interface"
}
