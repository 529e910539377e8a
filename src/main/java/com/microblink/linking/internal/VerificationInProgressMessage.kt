/*
 * A singleton that supplies one fixed message saying user verification is still in progress.
 */
package com.microblink.linking.internal

internal object VerificationInProgressMessage : () -> String {
    override fun invoke(): String = "verification user request in progress (brAuthenticateUserRequest)"
}
