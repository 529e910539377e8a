/*
 * Turns additional cookies into url-to-cookie pairs, dropping any entry whose url or cookie value
 * is null.
 */
package com.microblink.linking.web

import com.microblink.linking.internal.AdditionalCookie

internal fun List<AdditionalCookie>.toCookiePairs(): List<Pair<String, String>> =
    this.mapNotNull { cookie ->
        val url = cookie.url
        val value = cookie.cookie
        if (url != null && value != null) {
            url to value
        } else {
            null
        }
    }
