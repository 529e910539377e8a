/*
 * Function object that returns the same stored throwable on every call.
 */
package com.microblink.linking.web

class ThrowableSupplierCA(private val throwable: Throwable): () -> Throwable {
    override fun invoke(): Throwable {
        return this.throwable
    }

}
