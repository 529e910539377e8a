package com.microblink.linking.web

import com.google.gson.annotations.SerializedName

/**
 * Gson model of one retailer entry; every field defaults to null when absent from the JSON.
 */
data class Retailer(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("file") val file: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("sdk_version") val version: String? = null,
    @SerializedName("config") val config: RetailerConfig? = null
)
