/*
 * Constant lazy log message reporting that order details succeeded.
 */
package com.microblink.linking.internal

internal object OrderDetailsSuccessMessage : () -> String {
    override operator fun invoke(): String = "order details success"
}
