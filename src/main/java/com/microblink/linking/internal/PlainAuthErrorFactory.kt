/*
 * Lazily builds an AccountLinkingException from an authenticate-user result, with its mapped code,
 * its message and the configuration's uuid; no view is attached.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode

internal class PlainAuthErrorFactory(
    private val user: AuthenticateUser,
    private val client: LinkingWebViewClient,
): suspend () -> AccountLinkingException {
    override suspend fun invoke(): AccountLinkingException {
        return AccountLinkingException(
            code = user.code.mapErrorCode(),
            message = user.message,
            uuid = client.configuration.uuid,
        )
    }
}
