/*
 * Distinguishes two web linking session kinds: verification and order retrieval.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep

@Keep
enum class WebLinkingSessionType {
    Verify, Orders
}
