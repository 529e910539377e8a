/*
 * Builds, as a suspend supplier, the linking exception for a failed core JavaScript load, using
 * the JS_CORE_LOAD_FAILURE code and the configuration's uuid.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class CoreScriptLoadError(private val client: LinkingWebViewClient) : suspend () -> AccountLinkingException {
    override suspend fun invoke(): AccountLinkingException {
        return AccountLinkingException(AccountLinkingCodes.JS_CORE_LOAD_FAILURE, "verification unable to load core JS", client.configuration.uuid)
    }

}
