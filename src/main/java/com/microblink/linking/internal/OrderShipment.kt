/*
 * The Gson model of one shipment: a status and its products, each null when absent.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderShipment(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("products")
    val products: List<OrderProduct>? = null
)
