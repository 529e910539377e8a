/*
 * Wraps a host name String as an unvalidated inline value type.
 */
package com.microblink.linking

import androidx.annotation.Keep

@JvmInline
@Keep
value class Host(val name: String)
