/*
 * Supplies a log message with the SDK's current ota value, which is read again on each invocation.
 */
package com.microblink.linking.internal

import com.microblink.linking.BlinkReceiptLinkingSdk

internal object OtaVersionLog : () -> String {
    override fun invoke(): String {
        return "OTA version: ${BlinkReceiptLinkingSdk.ota}"
    }
}
