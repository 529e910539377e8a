/*
 * Supplies the given message, or a fixed parse-failure text when the message is null.
 */
package com.microblink.linking.internal

internal class ParseErrorMessage(
    private val message: String?
) : () -> String {
    override fun invoke(): String = message ?: "unable to parse account linking logs"
}
