package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A cached order.
 *
 * @param cacheIdentifier is the cache identifier.
 * @param date is the order date.
 * @param orderNumber is the order number.
 */
@Keep
data class CachedOrder(
    @SerializedName(value = "cacheIdentifier")
    val cacheIdentifier: String? = null,
    @SerializedName(value = "date")
    val date: String? = null,
    @SerializedName(value = "orderNumber")
    val orderNumber: String? = null
)
