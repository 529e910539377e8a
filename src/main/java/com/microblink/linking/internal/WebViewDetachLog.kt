/*
 * Supplies a fixed debug message for detaching the web view from its parent.
 */
package com.microblink.linking.internal

internal object WebViewDetachLog : () -> String {
    override fun invoke(): String {
        return "detaching web view from parent"
    }

}
