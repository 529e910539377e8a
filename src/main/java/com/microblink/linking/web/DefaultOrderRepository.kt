/*
 * Implements OrderRepository by passing each call straight to an OrdersRepository, keyed by
 * retailer; it adds no caching or logic of its own.
 */
package com.microblink.linking.web

import android.content.Context
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order

/**
 * Unless a store is supplied, one is created from the application context rather than the given
 * context.
 */
class DefaultOrderRepository(private val context: Context,
                             private val orderStore: OrdersRepository = OrdersRepository.create(context.applicationContext)) : OrderRepository {
    override suspend fun saveOrder(type: Retailer, order: Order) {
        orderStore.saveOrder(type, order)
    }

    /**
     * The order reference is the token the store holds for this retailer.
     */
    override suspend fun getOrderReference(type: Retailer): String? = orderStore.getToken(type)

    /**
     * Reports whether orders are stored for the retailer.
     */
    override suspend fun hasOrder(type: Retailer) = orderStore.isLinked(type)

    override suspend fun getOrders(type: Retailer): List<Order>? = orderStore.getOrders(type)
}
