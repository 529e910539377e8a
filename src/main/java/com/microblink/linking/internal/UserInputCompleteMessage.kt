/*
 * Builds a debug message saying that required user input completed with the given code.
 */
package com.microblink.linking.internal

internal class UserInputCompleteMessage(
    private val code: Int
) : () -> String {
    override fun invoke(): String {
        return "user input required complete($code)"
    }
}
