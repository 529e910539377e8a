/*
 * Fixed log text, supplied lazily, for finished account verification.
 */
package com.microblink.linking.internal

internal object VerificationDoneMessage : () -> String {
    override fun invoke(): String = "account verification completed"
}
