/*
 * Loads a URL into the client's web view with the configured request headers. A null or empty URL
 * is only logged at debug level, and any Throwable thrown while loading is logged and sent as a
 * "Br Load Url" track event rather than rethrown.
 */
package com.microblink.linking.internal

import com.microblink.digital.analytics.Track
import com.microblink.linking.web.messageJson
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

internal class LoadUrlTask(
    private val url: String?,
    private val client: LinkingWebViewClient
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (url.isNullOrEmpty()) {
                LogcatManager.event().debug(EmptyUrlMessage)
            } else {
                // When the client's web view is null, the safe call skips loading without logging
                // anything.
                client.webView?.loadUrl(url, client.configuration.requestHeaders.headers())
            }
        } catch (throwable: Throwable) {
            LogcatManager.event().exception(LoadUrlFailureCauseProvider(throwable))
            client.trackService.send(Track(
                "Br Load Url",
                messageJson(throwable.message, url = url)
            ))
        }
    }
}
