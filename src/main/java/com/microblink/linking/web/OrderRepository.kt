package com.microblink.linking.web

import com.microblink.linking.retailer.Retailer2
import com.microblink.linking.internal.Order

/**
 * Orders are stored per retailer, so every lookup and save is scoped by the Retailer2 argument.
 */
interface OrderRepository {
    suspend fun saveOrder(type: Retailer2, order: Order)
    suspend fun getOrderReference(type: Retailer2): String?
    suspend fun hasOrder(type: Retailer2): Boolean
    suspend fun getOrders(type: Retailer2): List<Order>?
}
