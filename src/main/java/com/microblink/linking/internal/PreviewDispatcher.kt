/*
 * Hands the client's web view to a callback for preview, but only when the configuration is in
 * development mode. Otherwise it hands over null. In both cases it logs a debug message saying
 * which case applied. invoke delegates straight to runSuspend.
 */
package com.microblink.linking.internal

import android.view.View

import com.microblink.logcat.LogcatManager

import kotlinx.coroutines.CoroutineScope

internal class PreviewDispatcher(private val callback: (View?) -> Unit, private val client: LinkingWebViewClient) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope): Unit = runSuspend(scope)

    suspend fun runSuspend(scope: CoroutineScope) {
        // the web view is only handed out for preview in development mode
        val webView = if (client.configuration.development) {
            LogcatManager.event().debug(PreviewDispatchLog)
            client.webView
        } else {
            LogcatManager.event().debug(PreviewUnavailableLog)
            null
        }
        // The callback runs in both branches, so it must accept null; with development false it
        // gets null even when a web view exists.
        callback(webView)
    }
}
