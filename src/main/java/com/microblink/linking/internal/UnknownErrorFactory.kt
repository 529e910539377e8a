/*
 * Lazily wraps any Throwable into an AccountLinkingException with the INTERNAL_ERROR code, the
 * throwable's message (possibly null) and the configuration's uuid.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class UnknownErrorFactory(
    private val error: Throwable,
    private val client: LinkingWebViewClient,
): suspend () -> AccountLinkingException {
    override suspend fun invoke(): AccountLinkingException {
        return AccountLinkingException(
            AccountLinkingCodes.INTERNAL_ERROR,
            error.message,
            client.configuration.uuid,
        )
    }
}
