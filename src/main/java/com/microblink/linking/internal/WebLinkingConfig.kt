/*
 * Holds the settings for one web-based retailer linking session as a Kotlin data class, so
 * equality, hashing and copy() all come from the constructor values. Many fields are optional and
 * default to null, false or shared constants, which leaves their meaning to whatever reads the
 * config.
 */
package com.microblink.linking.internal

import android.util.DisplayMetrics
import androidx.annotation.Keep
import com.microblink.core.HttpHeaders
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.WebProxy
import com.microblink.linking.retailer.Retailer
import com.microblink.logcat.LogEvent
import java.util.UUID

/**
 * Defaults are evaluated on each construction in parameter order, so countryCode comes from the
 * given retailer and every new instance gets a fresh random uuid. copy() keeps the existing uuid
 * and shares the mutable lists rather than duplicating them.
 */
@Keep
data class WebLinkingConfig(
    val retailer: Retailer,
    val bundle: String? = BlinkReceiptLinkingSdk.BUNDLE_VERSION,
    val uuid: String = UUID.randomUUID().toString(),
    val development: Boolean = false,
    val debug: Boolean = false,
    val countryCode: String = retailer.countryCode(),
    val agent: String? = null,
    val latestOrdersOnly: Boolean = true,
    val webNavigationEnabled: Boolean? = null,
    val nativeCacheEnabled: Boolean? = null,
    val sdk: String? = null,
    val timeout: Boolean? = null,
    val display: DisplayMetrics? = null,
    val forceBrowserSize: Boolean? = false,
    val logOrdersCache: Boolean? = false,
    val clientId: String? = null,
    val deviceId: String? = null,
    val requestHeaders: HttpHeaders = HttpHeaders.DEFAULTS,
    val responseHeaders: HttpHeaders = HttpHeaders.DEFAULTS,
    val forceInterceptBrowserRequests: Boolean = false,
    val resourcesToIntercept: MutableList<HttpResource>? = null,
    val events: LogEvent = LogEvent.NONE,
    val forceDisableDomStorage: Boolean? = false,
    val clearCookieUrlsToSkip: MutableList<String>? = null,
    val additionalCookiesToRemove: MutableList<Pair<String, String>>? = null,
    val shouldEscapeCredentialChars: Boolean = false,
    val escapeCredentialChars: MutableList<Char>? = null,
    val webProxy: WebProxy? = null,
)
