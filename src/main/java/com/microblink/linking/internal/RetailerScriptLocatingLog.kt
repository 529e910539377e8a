/*
 * Supplies a log message naming the retailer info through its string form, built each time it is
 * invoked.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.RetailerInfo

internal class RetailerScriptLocatingLog(private val retailer: RetailerInfo) : () -> String {
    override fun invoke(): String {
        return "locating retailer script: $retailer"
    }

}
