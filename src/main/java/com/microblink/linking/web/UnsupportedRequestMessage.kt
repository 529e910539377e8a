/*
 * Singleton supplying the fixed message for an unsupported request method.
 */
package com.microblink.linking.web

internal object UnsupportedRequestMessage : () -> String {
    override fun invoke(): String {
        return "unsupported web resource request type. Supported (GET,POST)"
    }
}
