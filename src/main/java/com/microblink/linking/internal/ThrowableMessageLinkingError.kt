/*
 * Maps a throwable to an AccountLinkingException with the JS_CORE_LOAD_FAILURE code, copying its
 * possibly null message and the configuration's uuid.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

/**
 * Implementing the suspend function type lets an instance be passed wherever a suspending
 * exception supplier is expected.
 */
internal class ThrowableMessageLinkingError(
    private val throwable: Throwable,
    private val client: LinkingWebViewClient
) : suspend () -> AccountLinkingException {
    override suspend fun invoke(): AccountLinkingException = AccountLinkingException(
        AccountLinkingCodes.JS_CORE_LOAD_FAILURE,
        throwable.message,
        client.configuration.uuid
    )
}
