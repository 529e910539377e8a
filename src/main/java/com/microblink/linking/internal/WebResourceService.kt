/*
 * Decides which WebView resource requests are handed to a WebResourceInterceptor. By default that
 * interceptor is a WebViewHost built from the same retailer, delegate, dispatcher, headers and
 * logger. intercept checks each request against the resource list the request carries, and create
 * builds a service whose headers come from an optional AndroidConfig.
 */
package com.microblink.linking.internal

import android.webkit.WebResourceResponse
import androidx.annotation.Keep
import com.microblink.core.HttpHeaders
import com.microblink.core.toHttpHeaders
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.web.WebInterceptorRequest
import com.microblink.linking.web.WebResourceInterceptor
import com.microblink.linking.web.WebViewHost
import com.microblink.logcat.LogEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Keep
open class WebResourceService internal constructor(
  retailerType: Retailer,
  private val webViewDelegate: WebViewDelegate,
  private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
  private val requestHeaders: HttpHeaders? = null,
  private val responseHeaders: HttpHeaders? = null,
  private val events: LogEvent = LogEvent.NONE,
  private val webResources: WebResourceInterceptor = WebViewHost(
    retailerType,
    webViewDelegate,
    dispatcher,
    requestHeaders,
    responseHeaders,
    events
  ),
) {

  /**
   * Takes the first resource whose method equals the request method, ignoring case, and whose key
   * is a substring of the full URL. For example, a GET to "/api/orders?p=1" matches method "get"
   * with key "/api/orders". No match, or a null resource list, returns null.
   */
  internal suspend fun intercept(web: WebInterceptorRequest): WebResourceResponse? {
    web.resourcesToIntercept?.firstOrNull { resource ->
      web.request.method.equals(resource.method, ignoreCase = true) &&
        web.request.url.toString().contains(resource.key)
    }?.let {
      events.debug { "intercept resource $it" }
      return webResources.intercept(web)
    } ?: return null
  }


  companion object {
    /**
     * A null configuration, or one without header maps, leaves both header sets null for the
     * default WebViewHost.
     */
    internal fun create(
      retailerType: Retailer,
      webViewDelegate: WebViewDelegate,
      configuration: AndroidConfig?,
      dispatcher: CoroutineDispatcher = Dispatchers.IO,
      events: LogEvent = LogEvent.NONE,
    ) = WebResourceService(
      retailerType = retailerType,
      webViewDelegate = webViewDelegate,
      dispatcher = dispatcher,
      requestHeaders = configuration?.requestHeaders?.toHttpHeaders(),
      responseHeaders = configuration?.responseHeaders?.toHttpHeaders(),
      events = events,
    )
  }
}
