/*
 * Builds an AccountLinkingException with code JS_INVALID_DATA, the fixed message "Parsing
 * Exception" and the configuration's uuid. Unlike AccountLinkingErrorFactory, it attaches no web
 * view.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class ParsingErrorFactory(
    private val linking: LinkingWebViewClient
) {
    suspend operator fun invoke(): AccountLinkingException {
        return AccountLinkingException(
            AccountLinkingCodes.JS_INVALID_DATA,
            "Parsing Exception",
            linking.configuration.uuid
        )
    }
}
