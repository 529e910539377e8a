// Stand-in for the maker's core library (com.microblink.core.HttpHeaders and its header functions):
// a header map with default browser headers, and the Content-Type / Location readers of a response.
package com.microblink.core

import android.net.Uri
import com.microblink.logcat.LogEvent
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.nio.charset.Charset
import java.util.Locale

class HttpHeaders(private val headers: Map<String, String>) {

    fun headers(): Map<String, String> = headers

    companion object {
        private val BROWSER: Map<String, String> =
            mapOf("Accept-Language" to Locale.getDefault().toLanguageTag(), "Upgrade-Insecure-Requests" to "1")

        @JvmField
        val DEFAULTS: HttpHeaders = HttpHeaders(BROWSER)

        @get:JvmName("defaultsMap")
        val defaults: Map<String, String> get() = BROWSER

        fun getDefaults(): Map<String, String> = BROWSER
    }
}

fun Map<String, String>.toHttpHeaders(): HttpHeaders = HttpHeaders(this)

/** Drops the X-Requested-With header (any case), which names the app to the server. */
fun Map<String, String>.removeRequestWithIfPresent(events: LogEvent): Map<String, String> =
    filterKeys { !it.equals("X-Requested-With", ignoreCase = true) }.also {
        if (it.size != size) events.debug { "removed X-Requested-With header" }
    }

/** The last [name] header resolved against [uri]; Uri.EMPTY when it is missing or unparsable. */
fun Headers.rewriteWithLast(name: String, uri: Uri): Uri =
    values(name).lastOrNull()?.takeIf { it.isNotBlank() }
        ?.let { uri.toString().toHttpUrlOrNull()?.resolve(it.trim()) }
        ?.let { Uri.parse(it.toString()) } ?: Uri.EMPTY

private fun mediaType(headers: Headers): MediaType? = headers["Content-Type"]?.toMediaTypeOrNull()

fun mimeTypeFromContentType(headers: Headers): String =
    mediaType(headers)?.let { "${it.type}/${it.subtype}" } ?: "text/html"

fun contentTypeIsImage(headers: Headers): Boolean = mediaType(headers)?.type == "image"

fun toCharSet(headers: Headers): Charset? = mediaType(headers)?.charset() ?: Charsets.UTF_8
