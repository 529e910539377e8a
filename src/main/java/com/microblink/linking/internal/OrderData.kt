/*
 * One order bound to camelCase JSON keys through Gson, where only id is required and every other
 * field defaults to null.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Instances fill the orders list of OrdersMapData and the values of the orderIdToOrder map in
 * OrdersMapEntity.
 */
@Keep
data class OrderData(
    @SerializedName("id") val id: String,
    @SerializedName("date") val date: String? = null,
    @SerializedName("orderNumber") val orderNumber: String? = null,
    @SerializedName("purchaseType") val purchaseType: String? = null,
    @SerializedName("cacheIdentifier") val cacheIdentifier: String? = null,
    @SerializedName("purchaseTimestamp") val purchaseTimestamp: Long? = null,
    @SerializedName("isDigital") val isDigital: Boolean? = null,
    @SerializedName("isStore") val isStore: Boolean? = null,
    @SerializedName("delivered") val delivered: Boolean? = null,
    @SerializedName("api") val api: String? = null
)
