/*
 * Carries one retailer's orders together with a uuid, a remaining count, and the success and
 * failure callbacks, as one immutable value.
 */
package com.microblink.linking.web

import com.microblink.core.ScanResults
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order

internal data class OrdersResult(
    val retailer: Retailer,
    val uuid: String,
    val orders: List<Order>,
    val remaining: Int,
    val success: (Int, ScanResults, Int, String) -> Unit,
    val failure: (Int, AccountLinkingException) -> Unit
)
