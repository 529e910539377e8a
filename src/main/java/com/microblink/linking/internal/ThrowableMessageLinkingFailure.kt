/*
 * Each call converts the throwable into a new AccountLinkingException coded INTERNAL_ERROR,
 * carrying its possibly null message and the configuration's uuid.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingCodes
import com.microblink.linking.AccountLinkingException

internal class ThrowableMessageLinkingFailure(
    private val throwable: Throwable,
    private val client: LinkingWebViewClient
) {
    suspend operator fun invoke(): AccountLinkingException = AccountLinkingException(
        AccountLinkingCodes.INTERNAL_ERROR,
        throwable.message,
        client.configuration.uuid
    )
}
