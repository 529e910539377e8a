/*
 * Turns the stored message into a Throwable through asThrowable each time it is invoked.
 */
package com.microblink.linking.internal

internal class StringThrowableSupplier(private val message: String) : () -> Throwable {
    override fun invoke(): Throwable = message.asThrowable()
}
