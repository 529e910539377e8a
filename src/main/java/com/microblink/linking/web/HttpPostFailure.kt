/*
 * Function object wrapping a caught exception's text into a new HTTP post Throwable.
 */
package com.microblink.linking.web

import com.microblink.linking.internal.asThrowable

internal class HttpPostFailure(private val e: Throwable) : () -> Throwable {
    override fun invoke(): Throwable {
        return "http post exception $e".asThrowable()
    }
}
