/*
 * Constant lazy log message; LoadUrlTask logs it when its url is null or empty.
 */
package com.microblink.linking.internal

internal object EmptyUrlMessage : () -> String {

    override operator fun invoke(): String = "load url property is null or empty"
}
