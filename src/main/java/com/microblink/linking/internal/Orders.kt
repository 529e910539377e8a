package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The brGetOrders answer: one page of orders with its page meta.
 */
@Keep
internal data class Orders(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("userInfo")
    val userInfo: JsonObject? = null,
    @SerializedName("orders")
    val orders: List<Order>? = null,
    @SerializedName("meta")
    val meta: Meta? = null
) {
    /**
     * Only HTTP-style code 200 counts as success.
     */
    fun success() = code == 200
}

/**
 * One page of orders as the orders flow hands it on.
 */
internal data class OrdersPage(
    val orders: List<Order>,
    val pagination: Meta
)
