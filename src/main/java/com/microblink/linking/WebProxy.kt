/*
 * Pairs a Host with a Port, with no checks on either.
 */
package com.microblink.linking

import androidx.annotation.Keep

@Keep
data class WebProxy(
    val host: Host,
    val port: Port,
)
