// Stand-in for the maker's core library (com.microblink.core.internal.services.ServiceGenerator):
// Retrofit services of the maker's backend. The backend base URL is the system property
// `linking.server.url`; every request, absolute URLs and redirects included, is sent to that base
// (path and query kept, scheme/host/port replaced), so nothing reaches any other host.
package com.microblink.core.internal.services

import com.microblink.core.internal.SerializationUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.net.ProtocolException

class ServiceGenerator private constructor() {

    private val client: OkHttpClient = client(follow = true)

    private val webClient: OkHttpClient = client(follow = false)

    fun <T> createService(service: Class<T>): T = retrofit(client).create(service)

    fun <T> createWebService(service: Class<T>): T = retrofit(webClient).create(service)

    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(SerializationUtils.gson))
        .build()

    /** OkHttp's own redirects would bypass the rewrite, so this client follows them itself. */
    private fun client(follow: Boolean) = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .addInterceptor(ToBackend(follow))
        .build()

    private class ToBackend(private val follow: Boolean) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            repeat(MAX_REDIRECTS + 1) {
                val response = chain.proceed(request.newBuilder().url(toBackend(request.url)).build())
                val next = response.header("Location")?.let { request.url.resolve(it) }
                if (!follow || !response.isRedirect || next == null) return response
                response.close()
                request = if (response.code == 307 || response.code == 308) {
                    request.newBuilder().url(next).build()
                } else {
                    request.newBuilder().url(next).get().build()
                }
            }
            throw ProtocolException("Too many redirects: $MAX_REDIRECTS")
        }
    }

    companion object {
        private const val MAX_REDIRECTS = 20

        private val shared by lazy { ServiceGenerator() }

        @JvmStatic
        fun getInstance(): ServiceGenerator = shared

        /** The backend base URL, read at each use so that a test server may come and go. */
        fun baseUrl(): HttpUrl = System.getProperty("linking.server.url", "http://127.0.0.1:8080/").toHttpUrl()

        internal fun toBackend(url: HttpUrl): HttpUrl = baseUrl().let {
            url.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build()
        }
    }
}
