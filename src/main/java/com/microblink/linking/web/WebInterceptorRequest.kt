/*
 * Pairs a web view request with an optional script and optional resources to intercept.
 */
package com.microblink.linking.web

import android.webkit.WebResourceRequest
import com.microblink.linking.internal.HttpResource

internal data class WebInterceptorRequest(
    val request: WebResourceRequest,
    val script: WebScript?,
    val resourcesToIntercept: List<HttpResource>?
)
