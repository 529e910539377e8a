/*
 * Wraps an Int named address as an unvalidated inline value.
 */
package com.microblink.linking

import androidx.annotation.Keep

@JvmInline
@Keep
value class Port(val address: Int)
