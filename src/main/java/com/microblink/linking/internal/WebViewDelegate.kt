/*
 * Creates and configures one WebView when the object is built, using `WebViewConfig` for its
 * settings. Caching is turned off, JavaScript is on, DOM storage follows the config, and the user
 * agent can be replaced. Third-party cookies are accepted, and a fixed window size can be applied
 * by measuring and laying out the view by hand. `clearCache` moves to the main thread to wipe
 * cached and stored browsing data, logging errors instead of throwing them. `view` returns that
 * same instance each time.
 */
package com.microblink.linking.internal

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.Keep
import com.microblink.linking.web.WebViewConfig
import com.microblink.linking.web.getVersionName
import com.microblink.logcat.LogEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
internal class WebViewDelegate(
    context: Context,
    private val webViewConfig: WebViewConfig,
    private val events: LogEvent = LogEvent.NONE
) {

    @SuppressLint("SetJavaScriptEnabled")
    private val webView = WebView(context).apply {

        events.debug {
            "web view configuration $webViewConfig"
        }
        settings.run {
            // With LOAD_NO_CACHE, every load goes to the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            // A null forceDisableDomStorage leaves DOM storage on; only an explicit true disables
            // it.
            domStorageEnabled = webViewConfig.forceDisableDomStorage?.not() ?: true
            // A null agent keeps the WebView's default user agent string.
            webViewConfig.agent
                ?.let {
                    events.debug {
                        "overriding the browsers user agent: $it"
                    }
                    userAgentString = it
                }
        }
        events.debug {
            "web view version ${getVersionName(events = events)}"
        }
        // This cookie setting is per WebView, so it affects only this instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        webViewConfig.windowSize?.let {
            // Only an explicit false skips sizing; a null or true flag applies the window size, so
            // a config with only windowSize set still forces it.
            if (webViewConfig.forceBrowserSize == false) {
                events.debug {
                    "override window size"
                }
            } else {
                events.debug {
                    "force window size"
                }
                // If sizing fails, the error is logged and construction goes on with an unsized
                // view.
                try {
                    measure(it.width(), it.height())
                    layout(
                        it.left,
                        it.top,
                        it.width(),
                        it.height()
                    )
                } catch (e: Throwable) {
                    events.exception {
                        e
                    }
                }
            }
        }

    }

    /**
     * The work moves to Dispatchers.Main, so callers can invoke this from any dispatcher. An
     * exception is logged and not rethrown.
     */
    suspend fun clearCache() {
        events.debug {
            "clearing WebView cache"
        }
        try {
            withContext(Dispatchers.Main) {
                webView.clearCache(true)
                webView.clearFormData()
                webView.clearHistory()
                webView.clearSslPreferences()
            }
        } catch (e: Throwable) {
            events.exception {
                e
            }
        }
    }

    /**
     * Width and height read 0 until the view has been laid out, either through the forced size
     * above or by a parent.
     */
    val view: WebView get() {
        events.debug {
            "web view size width=${webView.width} height=${webView.height}"
        }
        return webView
    }
}
