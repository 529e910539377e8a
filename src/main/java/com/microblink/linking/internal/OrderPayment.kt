/*
 * Holds one payment of an order as Gson reads it; every field is nullable and defaults to null, so
 * missing JSON keys stay null.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderPayment (
    @SerializedName("amount")
    val amount: Float? = null,
    @SerializedName("method")
    val method: String? = null,
    @SerializedName("cardType")
    val cardType: String? = null,
    @SerializedName("cardIssuer")
    val cardIssuer: String? = null,
    @SerializedName("code")
    val code: String? = null
)
