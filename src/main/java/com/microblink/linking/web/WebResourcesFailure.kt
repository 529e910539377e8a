/*
 * Function object wrapping a caught exception's text into a new web resources download Throwable.
 */
package com.microblink.linking.web

import com.microblink.linking.internal.asThrowable

internal class WebResourcesFailure(private val e: Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        return "web resources download failure $e".asThrowable()
    }
}
