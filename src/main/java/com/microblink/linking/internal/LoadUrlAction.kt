/*
 * Loads a page into the linking client's web view, using url info resolved on the IO dispatcher.
 * The info may set the user agent, ask for cookie removal before a url load, supply headers, or
 * carry base64 html as a fallback. Any exception from the outer runCatching is reported to the
 * configuration's events and sent as a tracking event with the url. Cookie-removal failures are
 * caught on their own, so the load still proceeds.
 */
package com.microblink.linking.internal

import com.microblink.core.toHttpHeaders
import com.microblink.digital.analytics.Track
import com.microblink.linking.web.setUserAgent
import com.microblink.linking.web.toTrackProperties
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okio.ByteString.Companion.decodeBase64

@SuppressWarnings("kotlin:S6310")
internal class LoadUrlAction(
    private val url: String?,
    private val linking: LinkingWebViewClient,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Fetches the url info on the IO dispatcher and loads it into the web view, either as a url
     * or as base64 encoded html. Failures are reported to the configured events and tracked.
     *
     * @param scope scope for this coroutine
     */
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            // A null or empty url returns early after a debug log, so nothing is loaded or
            // tracked.
            if (url.isNullOrEmpty()) {
                LogcatManager.event().debug(EmptyUrlInfoMessage)
                return@runCatching
            }
            // A null info ends the action without logging or tracking.
            val info = withContext(Dispatchers.IO) {
                CreateUrlInfoTask(url)()
            } ?: return@runCatching
            LogcatManager.event().debug(LoadingUrlInfoMessage(info))
            info.userAgent?.let { linking.webView?.setUserAgent(it) }
            val pageUrl = info.url
            // A url load is tried first. The html path runs only when the info has no url or no
            // web view exists, because loadUrl through a non-null web view gives a non-null
            // result.
            if (pageUrl != null) {
                if (info.deleteCookies == true) {
                    // a failed cookie removal is only reported, the page is loaded anyway
                    runCatching {
                        // Cookies for the retailer url are removed, skipping the configured urls.
                        // Only the first emitted value is awaited, and flush runs only when it
                        // reports a removal.
                        val cookieUrl = linking.configuration.retailer.url()
                        val removed = linking.webCookiesManager.remove(
                            cookieUrl,
                            linking.configuration.clearCookieUrlsToSkip?.toSet() ?: emptySet(),
                            linking.configuration.additionalCookiesToRemove
                        ).first()
                        if (removed) {
                            linking.webCookiesManager.flush()
                        }
                        removed
                    }.exceptionOrNull()?.let {
                        linking.configuration.events.exception(CookieRemovalErrorSupplier(it))
                    }
                }
                // Headers from the info take precedence over the configured request headers.
                val headers = info.headers?.toHttpHeaders() ?: linking.configuration.requestHeaders
                val loaded = linking.webView?.loadUrl(pageUrl, headers.headers())
                if (loaded != null) {
                    return@runCatching
                }
            }
            val base64 = info.html
            if (base64 != null) {
                // A null result means either the base64 failed to decode or no web view exists.
                // Both cases log the same message and are not reported as exceptions.
                val loaded = base64.decodeBase64()?.let { rawHtml ->
                    linking.webView?.loadData(rawHtml.utf8(), info.mimeType, info.encoding)
                }
                if (loaded == null) {
                    LogcatManager.event().debug(Base64DecodeErrorMessage)
                }
            }
        }.exceptionOrNull()?.let { t ->
            linking.configuration.events.exception(ThrowableSupplier(t))
            // The tracking event carries the throwable's message, which may be null, together with
            // the original url.
            linking.trackService.send(
                Track(
                    "Br Load Url with Info",
                    t.message.toTrackProperties(url = url)
                )
            )
        }
    }
}
