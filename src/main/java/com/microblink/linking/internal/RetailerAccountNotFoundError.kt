/*
 * Each suspending call creates a new AccountLinkingException with the MISSING_CREDENTIALS code, a
 * message naming the configured retailer id, and the configuration's uuid.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class RetailerAccountNotFoundError(private val client: LinkingWebViewClient) {
    suspend operator fun invoke(): AccountLinkingException = AccountLinkingException(
        AccountLinkingCodes.MISSING_CREDENTIALS,
        "user request unable to find account by retailer id ${client.configuration.retailer.id()}",
        client.configuration.uuid
    )
}
