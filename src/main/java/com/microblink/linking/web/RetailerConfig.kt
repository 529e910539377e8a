/*
 * Gson model of a retailer's config; the "android" entry is nullable and defaults to null.
 */
package com.microblink.linking.web

import com.google.gson.annotations.SerializedName
import com.microblink.linking.internal.AndroidConfig

data class RetailerConfig(
    @SerializedName("android") val android: AndroidConfig? = null
)
