/*
 * Abstract per-retailer store of link state, token and order history, whose create builds the
 * DataStore-backed implementation over the context's ordersDataStore.
 */
package com.microblink.linking.web

import android.content.Context
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order
import com.microblink.linking.internal.ordersDataStore

/**
 * The order history behind DefaultOrderRepository; create builds the data store implementation.
 */
abstract class OrdersRepository {
    abstract suspend fun isLinked(type: Retailer): Boolean

    abstract suspend fun getToken(type: Retailer): String?

    abstract suspend fun getOrders(type: Retailer): List<Order>

    abstract suspend fun saveOrder(type: Retailer, order: Order)

    companion object {
        // Returns a new DataStoreOrderRepository on each call, so a caller that needs one shared
        // instance must keep it itself.
        fun create(context: Context): OrdersRepository {
            return DataStoreOrderRepository(OrderHistoryStore(context.ordersDataStore))
        }
    }
}
