/*
 * Supplies a fixed debug message as a function, so the text is produced only when invoked.
 */
package com.microblink.linking.internal

internal object LayoutParamsNullLog : () -> String {
    override fun invoke(): String {
        return "layout parameters for web view are null creating with match parent"
    }

}
