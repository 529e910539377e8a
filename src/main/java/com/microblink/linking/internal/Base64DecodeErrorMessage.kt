/*
 * Supplies the fixed debug text that LoadUrlAction logs when its base64 html load yields nothing.
 */
package com.microblink.linking.internal

internal object Base64DecodeErrorMessage : () -> String {
    override fun invoke(): String = "unable to decode base64"
}
