/*
 * Wraps any Throwable in an AccountLinkingException with the INTERNAL_ERROR code, keeping only the
 * throwable's message and the client's configuration uuid.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class CreateUnknownOrdersError(
    private val throwable: Throwable,
    private val client: LinkingWebViewClient
) {
    suspend operator fun invoke() = AccountLinkingException(
        AccountLinkingCodes.INTERNAL_ERROR,
        throwable.message,
        client.configuration.uuid
    )
}
