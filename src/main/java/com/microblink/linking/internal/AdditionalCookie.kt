/*
 * Holds one url and cookie pair, which Gson reads from the JSON keys "url" and "cookie".
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdditionalCookie(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("cookie")
    val cookie: String? = null
)
