/*
 * Holds Android settings that Gson reads from JSON, binding each property to its key through
 * @SerializedName. Every field is nullable and defaults to null, so a key missing from the JSON
 * leaves that field null. Callers must treat null as unset. The "intercepted_urls" and
 * "additional_cookies_to_remove" lists nest HttpResource and AdditionalCookie entries.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AndroidConfig(
    @SerializedName("user_agent")
    val userAgent: String? = null,
    @SerializedName("force_browser_size")
    val forceBrowserSize: Boolean? = null,
    @SerializedName("log_orders_cache")
    val logOrdersCache: Boolean? = null,
    @SerializedName("force_most_recent_fetched_orders")
    val mostRecentFetchedOrders: Boolean? = null,
    @SerializedName("fetched_orders_size")
    val fetchedOrdersSize: Int? = null,
    @SerializedName("request_interception")
    val forceInterceptBrowserRequests: Boolean? = null,
    @SerializedName("force_browser_request_headers")
    val requestHeaders: Map<String, String>? = null,
    @SerializedName("force_browser_response_headers")
    val responseHeaders: Map<String, String>? = null,
    @SerializedName("intercepted_urls")
    val resourcesToIntercept: List<HttpResource>? = null,
    @SerializedName("force_disable_dom_storage")
    val forceDisableDomStorage: Boolean? = null,
    @SerializedName("clear_webview_cache")
    val clearWebViewCache: Boolean? = null,
    @SerializedName("clear_web_storage")
    val clearWebStorage: Boolean? = null,
    @SerializedName("clear_cookie_urls_to_skip")
    val clearCookieUrlsToSkip: List<String>? = null,
    @SerializedName("additional_cookies_to_remove")
    val additionalCookiesToRemove: List<AdditionalCookie>? = null,
    @SerializedName("should_escape_credential_chars")
    val shouldEscapeCredentialChars: Boolean? = null,
    @SerializedName("escape_credential_chars")
    val escapeCredentialChars: List<Char>? = null
)
