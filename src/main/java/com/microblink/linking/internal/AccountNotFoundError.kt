/*
 * Builds, as a suspend supplier, the linking exception raised when no account matches the
 * configured retailer.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class AccountNotFoundError(private val client: LinkingWebViewClient) : suspend () -> AccountLinkingException {
    override suspend fun invoke(): AccountLinkingException {
        // The retailer id and uuid are read from the client's configuration at each call, and the
        // exception uses the MISSING_CREDENTIALS code.
        return AccountLinkingException(AccountLinkingCodes.MISSING_CREDENTIALS, "verify unable to find account by retailer id ${client.configuration.retailer.retailerId()}", client.configuration.uuid)
    }

}
