/*
 * Holds an event's optional name and its user info as JSON values; both default to null.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.JsonElement

/**
 * Keeps this class and its members from being removed or renamed by code shrinking.
 */
@Keep
internal data class EventData(
    val name: String? = null,
    val userInfo: Map<String, JsonElement>? = null
)
