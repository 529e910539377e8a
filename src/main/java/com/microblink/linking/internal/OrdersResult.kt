package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.core.ScanResults
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.retailer.Retailer

/**
 * Carries one batch of retailer orders together with the callbacks that report its outcome;
 * remaining counts orders still to pull after this batch.
 */
@Keep
data class OrdersResult(

    val retailer: Retailer,

    val uuid: String,

    val orders: List<Order>,

    /**
     * How many orders remained to pull.
     */
    val remaining: Int,

    /**
     * Lambda receiving a code, scan results, a count and a message.
     */
    val success: (Int, ScanResults, Int, String) -> Unit,

    /**
     * Lambda receiving a code and AccountLinkingException.
     */
    val failure: (Int, AccountLinkingException) -> Unit,

    val grabOrdersOperationId: String? = null,

    val userLinkedAccountId: String? = null
)
