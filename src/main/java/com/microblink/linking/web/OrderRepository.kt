package com.microblink.linking.web

import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order

/**
 * Orders are stored per retailer, so every lookup and save is scoped by the Retailer argument.
 */
interface OrderRepository {
    suspend fun saveOrder(type: Retailer, order: Order)
    suspend fun getOrderReference(type: Retailer): String?
    suspend fun hasOrder(type: Retailer): Boolean
    suspend fun getOrders(type: Retailer): List<Order>?
}
