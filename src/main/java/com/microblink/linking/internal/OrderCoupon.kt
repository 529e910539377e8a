/*
 * Holds one coupon of an order as Gson reads it: each couponX JSON key maps to a property, and
 * every field defaults to null, so missing keys stay null.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderCoupon (
    @SerializedName("couponType")
    val type: String? = null,
    @SerializedName("couponAmount")
    val amount: Float? = null,
    @SerializedName("couponSku")
    val sku: String? = null,
    @SerializedName("couponDesc")
    val description: String? = null,
    @SerializedName("couponDescPrefix")
    val couponDescPrefix: String? = null,
    @SerializedName("couponDescPostfix")
    val couponDescPostfix: String? = null,
    @SerializedName("couponSkuPrefix")
    val couponSkuPrefix: String? = null,
    @SerializedName("couponSkuPostfix")
    val couponSkuPostfix: String? = null,
    @SerializedName("relatedProductIndex")
    val relatedProductIndex: Int? = null
)
