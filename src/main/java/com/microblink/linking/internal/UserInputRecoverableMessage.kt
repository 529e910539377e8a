/*
 * Supplies fixed debug text saying that required user input is recoverable.
 */
package com.microblink.linking.internal

internal object UserInputRecoverableMessage : () -> String {
    override fun invoke(): String {
        return "user input required and is recoverable (brUserInputRequired)"
    }
}
