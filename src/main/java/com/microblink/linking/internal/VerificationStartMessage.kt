/*
 * Fixed log text, supplied lazily, for verification still in progress.
 */
package com.microblink.linking.internal

internal object VerificationStartMessage : () -> String {
    override fun invoke(): String = "verification in progress (brAuthenticateUserResult)"
}
