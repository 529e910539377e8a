/*
 * Builds request and response header sets from an Android config, falling back to the defaults
 * when the config leaves either one unset.
 */
package com.microblink.linking.web

import com.microblink.core.HttpHeaders
import com.microblink.linking.internal.AndroidConfig

internal fun AndroidConfig.getRequestHeaders(): HttpHeaders {
    return HttpHeaders(requestHeaders ?: HttpHeaders.getDefaults())
}

internal fun AndroidConfig.getResponseHeaders(): HttpHeaders {
    return HttpHeaders(responseHeaders ?: HttpHeaders.getDefaults())
}
