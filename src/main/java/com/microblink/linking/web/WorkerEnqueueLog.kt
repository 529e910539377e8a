/*
 * Lazy log-message supplier that embeds the given name in fixed text.
 */
package com.microblink.linking.web

internal class WorkerEnqueueLog(private val name: String) : () -> String {
    override fun invoke(): String = "worker enqueue logging($name)"
}
