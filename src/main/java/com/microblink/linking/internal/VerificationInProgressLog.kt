/*
 * Supplies a fixed debug message for a verification action in progress.
 */
package com.microblink.linking.internal

internal object VerificationInProgressLog : () -> String {
    override fun invoke(): String {
        return "verification action in progress"
    }
}
