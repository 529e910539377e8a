/*
 * Keeps each retailer's order history in a DataStore as a single JSON string, a map from retailer
 * id to a set of orders. Reads go through a flow that decodes the stored JSON and yields an empty
 * map when the key is absent or the read fails with an IOException. Writes read the current map
 * inside an edit, change it and store the whole map again. Each public method catches failures,
 * logs them and returns a default value.
 */
package com.microblink.linking.web

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Order
import com.microblink.logcat.LogcatManager
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn

internal class OrderHistoryStore(private val dataStore: DataStore<Preferences>) {

    /**
     * Decodes every Preferences snapshot that arrives; a missing history key becomes an empty map.
     */
    private class HistoryFlow(private val flow: Flow<Preferences>) : Flow<Map<Int, Set<Order>>> {
        override suspend fun collect(collector: FlowCollector<Map<Int, Set<Order>>>) {
            flow.collect {
                val json = it[historyKey]
                val history = json?.let { SerializationUtils.gson.fromJson<Map<Int, Set<Order>>>(it, historyType) }
                collector.emit(history.orEmpty())
            }
        }
    }

    private val ordersFlow = HistoryFlow(
        dataStore.data.catch {
            // An IOException becomes empty preferences, so a failed read looks like no history;
            // any other error is rethrown.
            if (it is IOException) {
                emit(emptyPreferences())
            } else {
                throw it
            }
        }
    ).flowOn(Dispatchers.Default)

    suspend fun addOrder(retailer: Retailer, order: Order) = runCatching {
        dataStore.edit {
            // The whole map is rewritten, so entries for other retailers are carried over
            // unchanged.
            val ordersMap = ordersFlow.first().toMutableMap()

            val ordersSet = (ordersMap[retailer.id] ?: emptySet()).toMutableSet()

            // A duplicate leaves the set unchanged, but the map is still encoded and written back.
            if (ordersSet.isUniqueOrder(order)) {
                ordersSet.add(order)
            }

            ordersMap[retailer.id] = ordersSet

            val json: String? = SerializationUtils.gson.toJson(ordersMap, historyType)
            if (json != null) {
                it[historyKey] = json
            }
        }
    }.getOrElse {
        LogcatManager.event().exception { it }
        // On failure the result is empty preferences; on success it is the Preferences returned by
        // edit.
        emptyPreferences()
    }

    suspend fun removeOrders(retailer: Retailer) = runCatching {
        dataStore.edit {
            val ordersMap = ordersFlow.first().toMutableMap()

            ordersMap.remove(retailer.id)

            val json: String? = SerializationUtils.gson.toJson(ordersMap, historyType)
            if (json != null) {
                it[historyKey] = json
            }
        }

        // True when the retailer has no orders after the write; getOrders also yields an empty set
        // on its own failure, which reads as true here.
        getOrders(retailer).isEmpty()
    }.getOrElse {
        LogcatManager.event().exception { it }
        false
    }

    suspend fun getOrders(retailer: Retailer) = runCatching {
        val ordersMap = ordersFlow.first()
        ordersMap[retailer.id] ?: emptySet()
    }.getOrElse {
        LogcatManager.event().exception { it }
        emptySet()
    }

    /**
     * Returns true only if no stored order shares its orderNumber, when it has one, and none
     * shares its cacheIdentifier; e.g. a fresh orderNumber with an existing cacheIdentifier is
     * rejected.
     */
    private fun Set<Order>.isUniqueOrder(order: Order): Boolean {
        val orderNumber = order.cacheObject?.get("orderNumber")

        // Matches on orderNumber first, then falls back to comparing cacheIdentifier
        if (orderNumber != null) {
            if (this.isNotEmpty()) {
                for (stored in this) {
                    if (stored.cacheObject?.get("orderNumber") == orderNumber) {
                        return false
                    }
                }
            }
        }

        for (stored in this) {
            if (stored.cacheIdentifier == order.cacheIdentifier) {
                return false
            }
        }
        return true
    }

    companion object {
        private val historyKey = stringPreferencesKey("com.microblink.linking.orders.HISTORY")

        /**
         * The TypeToken keeps the generic map type at runtime so Gson decodes keys as Int and
         * values as sets of Order.
         */
        private val historyType: Type = object : TypeToken<Map<Int, Set<Order>>>() {}.type
    }
}
