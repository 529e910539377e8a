package com.microblink.linking.common

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Malformed text throws JsonSyntaxException; a JSON array or primitive throws
 * IllegalStateException.
 */
internal object TrackingJsonConverter {

    /** Throws when the value is not a JSON object. */
    fun convert(value: String): JsonObject = JsonParser.parseString(value).asJsonObject
}
