/*
 * Supplies a fixed debug message for the development preview case.
 */
package com.microblink.linking.internal

internal object PreviewDispatchLog : () -> String {
    override fun invoke(): String {
        return "dispatching web view for preview"
    }

}
