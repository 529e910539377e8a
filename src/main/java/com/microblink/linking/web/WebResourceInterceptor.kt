package com.microblink.linking.web

import android.webkit.WebResourceResponse

/**
 * Used for any web resource request. Use the return value to override the provided resource.
 *
 * Return null if no interception is needed on that particular web resource, or provide another
 * resource if interception is needed.
 */
internal interface WebResourceInterceptor {
    /**
     * Runs once per resource request; a null return lets the WebView load the resource normally.
     */
    suspend fun intercept(request: WebInterceptorRequest): WebResourceResponse?
}
