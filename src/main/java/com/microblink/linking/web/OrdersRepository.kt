package com.microblink.linking.web

import android.content.Context
import com.microblink.linking.retailer.Retailer2
import com.microblink.linking.internal.Contexts
import com.microblink.linking.internal.Order

/**
 * Every base method throws NullPointerException; callers must use a subclass such as the one built
 * by create.
 */
open class OrdersRepository {
    open suspend fun isLinked(type: Retailer2): Boolean? {
        throw NullPointerException()
    }

    open suspend fun getToken(type: Retailer2): String? {
        throw NullPointerException()
    }

    open suspend fun getOrders(type: Retailer2): List<Order>? {
        throw NullPointerException()
    }

    open suspend fun saveOrder(type: Retailer2, order: Order): Unit? {
        throw NullPointerException()
    }

    companion object {
        /**
         * Default instance stores order history in the orders data store of the given context.
         */
        fun create(context: Context): OrdersRepository {
            return DataStoreOrderRepository(OrderHistoryStore(Contexts.getOrdersDataStore(context)))
        }
    }
}
