/*
 * Wraps a fixed string as a message supplier that returns it unchanged on each call.
 */
package com.microblink.linking.internal

internal class MessageSupplier(
    private val message: String
) : () -> String {
    override fun invoke(): String = message
}
