/*
 * Builds an AccountLinkingException from an Orders result's mapped error code and message, tagged
 * with the client's configuration uuid and carrying no view.
 */
package com.microblink.linking.internal

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.web.mapErrorCode

internal class CreateOrdersErrorWithoutView(private val orders: Orders, private val client: LinkingWebViewClient) {

    suspend operator fun invoke() = AccountLinkingException(
        orders.code.mapErrorCode(),
        orders.message, client.configuration.uuid
    )
}
