/*
 * Wraps a throwable in a new throwable, built through asThrowable, whose message embeds the
 * original's string form.
 */
package com.microblink.linking.internal

internal class ScriptsExceptionFactory(private val throwable: Throwable) : () -> Throwable {

    override fun invoke(): Throwable = "scripts exception $throwable".asThrowable()
}
