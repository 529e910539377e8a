package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException

internal class ThrowableMessageLinkingError(
    private val throwable: Throwable,
    private val client: LinkingWebViewClient
) {
    /**
     * Code 1007 distinguishes this from the 1009 failure; message may be null when the throwable
     * has none.
     */
    suspend operator fun invoke(): AccountLinkingException = AccountLinkingException(
        1007,
        throwable.message,
        client.configuration.uuid
    )
}
