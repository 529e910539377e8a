/*
 * Zero-argument function returning the captured Throwable unchanged, built the same way as
 * FailureCauseProvider.
 */
package com.microblink.linking.internal

internal class LoadUrlInfoFailureCauseProvider(private val throwable: Throwable) : () -> Throwable {

    override operator fun invoke(): Throwable = throwable
}
