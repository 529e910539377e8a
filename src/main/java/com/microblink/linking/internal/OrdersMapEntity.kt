/*
 * Holds orders in a string-keyed map, a required foundOldestOrder flag and a version that defaults
 * to null.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrdersMapEntity(
    @SerializedName("found_oldest_order") val foundOldestOrder: Boolean,
    @SerializedName("version") val version: Int? = null,
    @SerializedName("orders_map") val orderIdToOrder: Map<String, OrderData>
)
