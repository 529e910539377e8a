package com.microblink.linking.web

import android.content.Context
import com.microblink.linking.retailer.Retailer2
import com.microblink.linking.internal.Order
import com.microblink.linking.internal.ordersDataStore

/**
 * The order history behind DefaultOrderRepository; create builds the data store implementation.
 */
abstract class OrdersRepository {
    abstract suspend fun isLinked(type: Retailer2): Boolean

    abstract suspend fun getToken(type: Retailer2): String?

    abstract suspend fun getOrders(type: Retailer2): List<Order>

    abstract suspend fun saveOrder(type: Retailer2, order: Order)

    companion object {
        /**
         * Default instance stores order history in the orders data store of the given context.
         */
        fun create(context: Context): OrdersRepository {
            return DataStoreOrderRepository(OrderHistoryStore(context.ordersDataStore))
        }
    }
}
