/*
 * Parses this JSON into a WebLoadConfig, logging any exception and returning null instead of
 * throwing.
 */
package com.microblink.linking.web

import com.microblink.core.internal.SerializationUtils
import com.microblink.logcat.LogcatManager

fun String.parseWebLoadConfig(): WebLoadConfig? =
    runCatching {
        SerializationUtils.gson.fromJson(this, WebLoadConfig::class.java)
    }.onFailure { throwable ->
        LogcatManager.event().exception {
            throwable
        }
    }.getOrNull()
