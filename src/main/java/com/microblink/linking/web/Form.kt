/*
 * Parses JSON text into an HttpForm with the shared Gson instance.
 */
package com.microblink.linking.web

import com.google.gson.reflect.TypeToken
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.HttpForm

private val httpFormType = object : TypeToken<HttpForm>() {}

fun String.parseHttpForm(): HttpForm? {
    // Gson yields null for empty text and throws on malformed JSON.
    return SerializationUtils.gson.fromJson(this, httpFormType.type)
}
