/*
 * Builds an AccountLinkingException from an integer code and a message. The code is mapped through
 * mapErrorCode, and the exception carries the configuration's uuid and the client's web view.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode

internal class AccountLinkingErrorFactory(
    private val code: Int,
    private val message: String,
    private val linking: LinkingWebViewClient
) {
    suspend operator fun invoke(): AccountLinkingException {
        return AccountLinkingException(
            code.mapErrorCode(),
            message,
            linking.configuration.uuid,
            linking.webView()
        )
    }
}
