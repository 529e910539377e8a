/*
 * Lazily builds a debug message that reports the given state as the native cache value.
 */
package com.microblink.linking.internal

internal class CacheUpdateMessage(
    private val state: String
) : () -> String {
    override fun invoke(): String {
        return "update native cache value: $state"
    }
}
