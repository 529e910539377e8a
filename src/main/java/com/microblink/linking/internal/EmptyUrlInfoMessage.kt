/*
 * Constant lazy log message for a null or empty load URL with info.
 */
package com.microblink.linking.internal

internal object EmptyUrlInfoMessage : () -> String {
    override operator fun invoke(): String = "load url with info property is null or empty"
}
