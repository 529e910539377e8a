/*
 * Logs an account, asks the order repository whether an order exists for that account's retailer
 * type, and logs the answer.
 */
package com.microblink.linking

import com.microblink.logcat.LogcatManager

internal class LinkStatusLogger(private val client: AccountLinkingClient, private val account: Account) {

    suspend fun run() {
        LogcatManager.event().debug { "account $account" }
        val hasOrder = client.orderRepository.hasOrder(
            type = RetailerIds.toRetailerType(id = account.retailerId),
        )
        LogcatManager.event().debug { "result $hasOrder" }
    }
}
