/*
 * Serves per-retailer orders from an OrderHistoryStore. Each of the four methods catches any
 * exception, reports it through event().exception with its own wrapper, and returns a fallback:
 * nothing, null, false or an empty list. Reads sort orders newest first by the "date" entry in
 * each cacheObject.
 */
package com.microblink.linking.web

import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order
import com.microblink.logcat.LogcatManager.Companion.event

internal class DataStoreOrderRepository(
    private val dataStore: OrderHistoryStore
) : OrdersRepository() {

    /**
     * A failed add is reported but not rethrown, so callers cannot tell that the save failed.
     */
    override suspend fun saveOrder(type: Retailer, order: Order) {
        runCatching { dataStore.addOrder(type, order) }
            .onFailure { t
                ->
                event().exception(SaveOrderFailure(t))
            }
    }

    /**
     * Returns the "cacheIdentifier" entry of the newest order. It is null when there are no
     * orders, when the newest order lacks a cacheObject or that key, or when reading fails.
     */
    override suspend fun getToken(type: Retailer): String? = runCatching {
        dataStore.getOrders(type).asSequence()
            .sortedWith(NewestOrderComparator())
            .firstOrNull()?.cacheObject?.get("cacheIdentifier")
    }.getOrElse { t
        ->
        event().exception(CacheIdentifierFailure(t))
        null
    }

    /**
     * True when orders are stored for the retailer; they are only read. A failure is logged and
     * treated as not linked.
     */
    override suspend fun isLinked(type: Retailer): Boolean =
        runCatching { dataStore.getOrders(type).isNotEmpty() }
            .getOrElse { t
                ->
                event().exception(HasOrdersFailure(t))
                false
            }

    /**
     * An empty result means either that no orders are stored or that the read failed.
     */
    override suspend fun getOrders(type: Retailer): List<Order> = runCatching {
        dataStore.getOrders(type)
            .sortedWith(NewestOrdersListComparator())
    }
        .getOrElse { t
            ->
            event().exception(OrdersLoadFailure(t))
            emptyList()
        }
}
