/*
 * Turns orders into cached-order records and serializes a list of them to JSON with the shared
 * Gson instance.
 */
package com.microblink.linking.web

import com.google.gson.reflect.TypeToken
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.CachedOrder
import com.microblink.linking.internal.Order
import com.microblink.logcat.LogcatManager
import java.lang.reflect.Type

/**
 * Captures the generic List<CachedOrder> type so Gson sees the element type despite erasure.
 */
private val listType: Type = object : TypeToken<List<CachedOrder>>() {}.type

/**
 * Orders whose cacheObject is null are dropped.
 */
internal fun List<Order>.toCachedOrders() = mapNotNull { order ->
    order.cacheObject?.run {
        CachedOrder(
            cacheIdentifier = get("cacheIdentifier"),
            date = get("date"),
            orderNumber = get("orderNumber")
        )
    }
}

/**
 * If serialization throws, the exception is logged and null is returned.
 */
internal fun List<CachedOrder>.serializeOrders() = runCatching {
    SerializationUtils.gson.toJson(this, listType)
}.onFailure { LogcatManager.event().exception { it } }.getOrNull()
