/*
 * Runs an account-linking web view and controls which pages get the native "jsInterface" bridge by
 * comparing each page's host with the configured retailer site. When a page finishes, linking
 * scripts are injected. If that succeeds on a retailer page, a LinkingJavaScriptInterface is
 * attached that shares the orders and verification state flows. If it fails, the orders flow gets
 * a mapped failure. A separate removal task clears the web view's data and bridge on the main
 * thread within a three-second limit. Small classes wrap log messages and errors as functions
 * handed to the logger.
 */
package com.microblink.linking.internal

import android.net.Uri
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

    /**
     * Returning false lets the WebView load every URL itself. The bridge dropped here for an
     * off-site host is only re-added by a later onPageFinished on a retailer page.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        LogcatManager.event().debug(NavigationLog(url))
        // a page off the retailer's site loads without the native interface
        if (!isRetailerPage(url)) view.removeJavascriptInterface("jsInterface")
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
                    // only the retailer's own pages get the native interface
                    is Results.Success -> if (!isRetailerPage(url)) {
                        view.removeJavascriptInterface("jsInterface")
                    } else {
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
                        // A script failure is mapped with the tracking service and the
                        // configuration uuid, then written as a failure into the orders state,
                        // replacing any earlier value.
                        ordersState.value =
                            scripts.mapFailure<Flow<Orders>>(trackService, configuration.uuid)
                                .toFailure()
                    }
                }
            } as (Results<CoreScript>?) -> Unit
        )
    }

    /** The retailer's host, or one under the same site (its host without `www.`). */
    private fun isRetailerPage(url: String): Boolean {
        val site = Uri.parse(configuration.retailer.url()).host?.removePrefix("www.") ?: return false
        val host = Uri.parse(url).host ?: return false
        return host == site || host.endsWith(".$site")
    }

    /**
     * Refreshes the session id at the first visible commit, before the page finishes loading.
     */
    override fun onPageCommitVisible(view: WebView, url: String?) {
        LogcatManager.event().debug(PageCommitVisibleLog(url))

        //if session id not available update the session id as early as possible
        SpidrConfiguration.eagerSessionId(view.context)

    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceErrorCompat
    ) {
        // Load errors are only logged. Neither state flow changes, so the linking flow is not
        // failed here.
        LogcatManager.event().exception(
            ExceptionProvider(PageJavaScriptError("error=$error"))
        )
    }

}

private interface LinkingWebViewClientAction {

    /**
     * Runs one client action as a suspending step within the given scope.
     */
    suspend fun runSuspend(scope: CoroutineScope)

}

private class WebViewRemovalTask(
    private val client: LinkingWebViewClient
) : LinkingWebViewClientAction {

    /**
     * WebView calls are moved onto the main dispatcher. If that block takes longer than 3000 ms it
     * is cancelled and the remaining clears are skipped. Any throwable is logged, and the Boolean
     * result is discarded because the function returns Unit.
     */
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

/**
 * Hands the logger the same captured throwable on every call.
 */
private class ExceptionProvider(private val error: Throwable) : () -> Throwable {

    override fun invoke(): Throwable = error

}

private class RemovalErrorProvider(private val error: Throwable) : () -> Throwable {

    override fun invoke(): Throwable = error

}

/**
 * Builds the navigation message from the URL captured at construction.
 */
private class NavigationLog(private val url: String) : () -> String {

    override fun invoke(): String = "navigating to $url"

}

/**
 * The URL may be null, and then the message shows "null".
 */
private class PageCommitVisibleLog(private val url: String?) : () -> String {

    override fun invoke(): String = "page commit visible $url"
}

/**
 * A fixed message logged when the removal task starts.
 */
private val JavaScriptInterfaceRemovalLog: () -> String = {
    "removing java script interface"
}
