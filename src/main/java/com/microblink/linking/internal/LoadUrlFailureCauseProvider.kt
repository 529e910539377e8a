/*
 * Same-instance Throwable provider that LoadUrlTask hands to the logger's exception call when
 * loading fails.
 */
package com.microblink.linking.internal

internal class LoadUrlFailureCauseProvider(private val throwable: Throwable) : () -> Throwable {

    override operator fun invoke(): Throwable = throwable
}
