/*
 * A sealed set of outcome states: four stateless objects, a Success holding a non-null payload,
 * and two Failure kinds that each carry an AccountLinkingException.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.linking.AccountLinkingException

@Keep
internal sealed class Results<out T> {
    data object Started : Results<Nothing>()

    data object UnStarted : Results<Nothing>()

    data object Completed : Results<Nothing>()

    data object InProgress : Results<Nothing>()

    data class Success<T : Any>(
        val data: T,
    ) : Results<T>()

    /**
     * Both subtypes expose the same exception property, so callers can read it after matching only
     * on Failure.
     */
    sealed class Failure(
        val exception: AccountLinkingException,
    ) : Results<Nothing>() {
        class ErrorFailure(exception: AccountLinkingException) : Failure(exception)

        class AccountLinkingFailure(exception: AccountLinkingException) : Failure(exception)
    }
}
