/*
 * Supplies a fixed debug message for a verification action that has started.
 */
package com.microblink.linking.internal

internal object VerificationStartedLog : () -> String {
    override fun invoke(): String {
        return "verification action started"
    }
}
