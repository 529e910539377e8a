/*
 * Supplies a fixed debug message for when preview is refused outside development mode.
 */
package com.microblink.linking.internal

internal object PreviewUnavailableLog : () -> String {
    override fun invoke(): String {
        return "preview is only available in development"
    }
}
