/*
 * Holds one Throwable and returns that same instance on every call.
 */
package com.microblink.linking.internal

class CaughtErrorProvider(private val error: Throwable): () -> Throwable {
    override fun invoke(): Throwable = error
}
