/*
 * Pairs an OrdersMapMeta block with a list of orders under the JSON keys meta and orders.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrdersMapData(
    @SerializedName("meta") val meta: OrdersMapMeta,
    @SerializedName("orders") val orders: List<OrderData>
)
