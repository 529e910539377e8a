/*
 * Optional WebView settings: agent, window size and two flags defaulting false.
 */
package com.microblink.linking.web

import android.graphics.Rect

data class WebViewConfig(
    val agent: String? = null,
    val windowSize: Rect? = null,
    val forceBrowserSize: Boolean? = false,
    val forceDisableDomStorage: Boolean? = false,
)
