// Stand-in for the vendor backend (retailer list, scripts, e-receipts, error and product-intel logs):
// a local MockWebServer that serves the bodies it is given by path, answers 404 to other paths and
// records every request. start() points `linking.server.url` (read by ServiceGenerator) at it.
package com.microblink.backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer {

    /** One request as received; `path` holds the query too. */
    data class Request(val method: String, val path: String, val body: String)

    private class Served(val code: Int, val body: ByteArray, val headers: Map<String, String>)

    private val server = MockWebServer()
    private val served = ConcurrentHashMap<String, Served>()
    private val recorded = CopyOnWriteArrayList<Request>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path ?: "/"
                recorded += Request(request.method ?: "", path, request.body.readUtf8())
                val entry = served[path.substringBefore('?')] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setResponseCode(entry.code).setBody(Buffer().write(entry.body))
                    .apply { entry.headers.forEach { (name, value) -> setHeader(name, value) } }
            }
        }
    }

    /** Serves [body] at [path] (with or without the leading slash, query ignored) to every method. */
    fun serve(path: String, body: ByteArray, code: Int = 200, headers: Map<String, String> = emptyMap()) = apply {
        served["/" + path.removePrefix("/")] = Served(code, body, headers)
    }

    fun serve(path: String, body: String, code: Int = 200, headers: Map<String, String> = emptyMap()) =
        serve(path, body.toByteArray(), code, headers)

    fun requests(): List<Request> = recorded.toList()

    fun requests(path: String): List<Request> = recorded.filter { it.path.substringBefore('?') == "/" + path.removePrefix("/") }

    /** Starts the server and returns its base URL, which it also sets as `linking.server.url`. */
    fun start(): String {
        server.start()
        return server.url("/").toString().also { System.setProperty(PROPERTY, it) }
    }

    fun shutdown() {
        System.clearProperty(PROPERTY)
        server.shutdown()
    }

    companion object {
        const val PROPERTY = "linking.server.url"
    }
}
