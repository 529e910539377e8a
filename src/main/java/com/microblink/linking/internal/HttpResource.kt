package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Provides a HTTP Resource.
 *
 * @param key is the search URL key.
 * @param method is the search URL method.
 */
@Keep
data class HttpResource(
    @SerializedName(value = "url_search_key")
    val key: String,
    @SerializedName(value = "url_method")
    val method: String
)
