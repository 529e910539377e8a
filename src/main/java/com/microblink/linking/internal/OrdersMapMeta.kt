package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson metadata for an orders response; every field is nullable and defaults to null, so keys
 * absent from the JSON stay null.
 */
@Keep
data class OrdersMapMeta(

    /**
     * Name of user's account with a retailer, as retrieved from a retailer
     */
    @SerializedName("account")
    val account: String? = null,

    /**
     * Whether the oldest order could be retrieved.
     */
    @SerializedName("found_oldest_order")
    val foundOldestOrder: Boolean? = null,

    @SerializedName("version")
    val version: Int? = null
)
