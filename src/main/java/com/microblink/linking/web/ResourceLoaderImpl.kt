/*
 * Implements the loader on top of Retrofit. Each fetch builds a LinkingApi service and returns the
 * raw body, or logs any exception and returns null instead. Parsing decrypts the text and
 * deserializes the result into a Configuration on the IO dispatcher.
 */
package com.microblink.linking.web

import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResourceLoaderImpl : ResourceLoader {

    override suspend fun fetchRetailerList(): String? =
        try {
            ServiceGenerator.getInstance().createService(LinkingApi::class.java).fetchRetailers()
        } catch (e: Exception) {
            LogcatManager.event().exception { e }
            // A null result can mean a failed request or an empty body, so callers cannot tell the
            // two apart.
            null
        }

    override suspend fun parseSource(source: String): Configuration =
        withContext(Dispatchers.IO) {
            // Decryption errors or malformed JSON propagate to the caller, because unlike the
            // fetches this call is not wrapped in a catch.
            SerializationUtils.gson.fromJson(
                source.decryptString(),
                Configuration::class.java
            )
        }

    override suspend fun fetchResource(name: String): String? =
        try {
            ServiceGenerator.getInstance().createService(LinkingApi::class.java).fetchResource(name)
        } catch (e: Exception) {
            LogcatManager.event().exception { e }
            null
        }

}
