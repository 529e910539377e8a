/*
 * Helpers bridging WebView requests and HTTP results: one builds a multi-line description of a
 * WebResourceRequest, one wraps a string as a plain-text 200 response, and one converts a Retrofit
 * response into a WebResourceResponse. Both converters log any Throwable through the LogEvent and
 * return null instead of throwing.
 */
package com.microblink.linking.web

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.microblink.core.contentTypeIsImage
import com.microblink.core.mimeTypeFromContentType
import com.microblink.core.toCharSet
import com.microblink.linking.internal.asThrowable
import com.microblink.logcat.LogEvent
import java.io.ByteArrayInputStream
import java.io.InputStream
import okhttp3.ResponseBody
import retrofit2.Response

internal fun WebResourceRequest.describeRequest(): String {

    val builder = StringBuilder()

    builder.append("web request info")
    builder.appendLine()
    builder.append("url: $url")
    builder.appendLine()
    builder.append("headers: $requestHeaders")
    builder.appendLine()
    builder.append("method: $method")
    builder.appendLine()

    // The redirect flag is appended only when DebugFlags allows it.
    if (DebugFlags.isRedirectAvailable())
        builder.append("redirect: $isRedirect")

    return builder.toString()
}

internal fun String.toResponse(events: LogEvent): WebResourceResponse? {
    return try {
        // The body is encoded with UTF-8, matching the declared encoding.
        WebResourceResponse(
            "text/plain",
            "UTF-8",
            200,
            "OK",
            null,
            ByteArrayInputStream(toByteArray())
        )
    } catch (t: Throwable) {
        events.exception { t }
        null
    }
}

internal fun Response<ResponseBody>.toWebResourceResponse(events: LogEvent): WebResourceResponse? {

    return try {

        val headers = headers()

        val mimeType: String = mimeTypeFromContentType(headers)
        events.debug { "web resource content type $mimeType" }

        // Image content gets a null encoding; other types take the charset read from the headers.
        val encoding: String? = if (!contentTypeIsImage(headers)) {
            toCharSet(headers).toString().also {
                events.debug { "web resource encoding $it" }
            }
        } else null

        // A missing body yields a null stream.
        val stream: InputStream? = body()?.byteStream()

        val response = WebResourceResponse(mimeType, encoding, stream)

        val message: String? = HttpStatus.getReasonPhrase(code(), HttpStatus.successRange)

        // Status code and reason are set only when getReasonPhrase returns a phrase for the code.
        if (message != null) response.setStatusCodeAndReasonPhrase(code(), message)

        response
    } catch (t: Throwable) {
        events.exception { "converting to web resource response $t".asThrowable() }
        null
    }
}
