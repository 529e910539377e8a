/*
 * Supplies a fixed debug message for starting a verification action.
 */
package com.microblink.linking.internal

internal object StartVerificationLog : () -> String {
    override fun invoke(): String {
        return "start verification action"
    }

}
