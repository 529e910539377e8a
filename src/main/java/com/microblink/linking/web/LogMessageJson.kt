/*
 * Turns stored JSON text into log entries: the text is parsed into an array, each object becomes
 * Analytics, and each Analytics becomes the LogMessage that sendLogMessage accepts.
 */
package com.microblink.linking.web

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.microblink.core.internal.SerializationUtils

internal fun String.parseJsonArray(): JsonArray {
    // A parse failure or a null result yields an empty array instead of an exception.
    val json = runCatching {
        SerializationUtils.gson.fromJson(this, JsonArray::class.java)
    }.getOrNull()

    return json ?: JsonArray()
}

/**
 * Absent keys become null fields, and uuid comes from the caller rather than from the JSON.
 */
internal fun JsonObject.parseLogEntry(uuid: String): Analytics {
    return Analytics(
        message = this["message"]?.asString,
        retailerId = this["retailerId"]?.asInt,
        url = this["url"]?.asString,
        type = this["type"]?.asInt,
        pageNumber = this["pageNumber"]?.asInt,
        html = this["html"]?.asString,
        uuid = uuid
    )
}

internal fun Analytics.toLogMessage(): LogMessage {
    return LogMessage(
        message = message,
        retailerId = retailerId,
        url = url,
        type = type,
        pageNumber = pageNumber,
        html = html,
        uuid = uuid
    )
}
