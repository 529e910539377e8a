/*
 * Supplies a throwable saying no script was found for the given retailer, converted from the
 * message with asThrowable on each invocation.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.RetailerInfo

internal class RetailerScriptMissingError(private val retailer: RetailerInfo) : () -> Throwable {
    override fun invoke(): Throwable {
        return "unable to locate retailer script: $retailer".asThrowable()
    }

}
