/*
 * Supplies the debug text that WebViewRemovalTask logs when development mode keeps the web view
 * attached.
 */
package com.microblink.linking.internal

internal object DevelopmentModeMessage : () -> String {
    override fun invoke(): String {
        return "development mode doesn't remove the web view."
    }
}
