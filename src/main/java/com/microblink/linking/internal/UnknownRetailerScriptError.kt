/*
 * Supplies a throwable built from the given message with asThrowable on each invocation.
 */
package com.microblink.linking.internal

internal class UnknownRetailerScriptError(private val message: String) : () -> Throwable {
    override fun invoke(): Throwable {
        return message.asThrowable()
    }
}
