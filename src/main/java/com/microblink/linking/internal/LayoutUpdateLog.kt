/*
 * Supplies a fixed debug message about layout parameters as a no-argument function.
 */
package com.microblink.linking.internal

internal object LayoutUpdateLog : () -> String {
    override fun invoke(): String {
        return "updating web view layout parameters with match parent"
    }
}
