package com.microblink.linking.web

import com.google.gson.annotations.SerializedName

/**
 * Data class for LINKING Logs
 */
internal data class LogMessage(
        @SerializedName("message")
        val message: String? = null,

        @SerializedName("retailer_id")
        val retailerId: Int? = null,

        @SerializedName("url")
        val url: String? = null,

        @SerializedName("type")
        val type: Int? = null,

        @SerializedName("page_number")
        val pageNumber: Int? = null,

        @SerializedName("html")
        val html: String? = null,

        @SerializedName("uuid")
        val uuid: String? = null
)
