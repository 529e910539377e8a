/*
 * Retrofit service with two suspending calls to absolute URLs given per call: a GET that fetches a
 * page and a form-encoded POST that submits fields. Both take per-call headers and return the raw
 * response body.
 */
package com.microblink.linking.web

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface HttpApi {
    @GET
    suspend fun fetchPage(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST
    suspend fun submitForm(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @FieldMap fields: Map<String, String>,
    ): Response<ResponseBody>
}
