/*
 * Pairs parsed OrderDetails with an optional WebView, null by default.
 */
package com.microblink.linking.internal

import android.webkit.WebView
import androidx.annotation.Keep

@Keep
internal data class OrderDetailsInfo(
    val details: OrderDetails,
    val view: WebView? = null
)
