package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A promotion an order qualified for (or not); every field is nullable with a default, so keys
 * absent from the JSON stay null.
 */
@Keep
data class OrderPromotion(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("slug")
    val slug: String? = null,
    @SerializedName("reward")
    val reward: Float? = null,
    @SerializedName("rewardCurrency")
    val rewardCurrency: String? = null,
    @SerializedName("errorCode")
    val errorCode: Int? = null,
    @SerializedName("errorMessage")
    val errorMessage: String? = null,
    @SerializedName("relatedProductIndexes")
    val relatedProductIndexes: List<Int>? = null
)
