/*
 * Produces the same parse-failure exception: code JS_INVALID_DATA, message "Parsing Exception" and
 * the configuration's uuid, with no web view attached.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class ParsingErrorFactoryAlt(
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
