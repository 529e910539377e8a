/*
 * Declares the Retrofit endpoints used by account linking. Form-encoded POSTs upload e-receipt
 * data, account-linking errors and debug logs, and GETs download the retailer list and named
 * resources. Every call returns the raw response body as a nullable string. Relative paths resolve
 * against the base URL of the Retrofit instance that creates the service, while absolute URLs
 * override it.
 */
package com.microblink.linking.web

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface LinkingApi {

    /**
     * Each map entry is sent as one form field, and the suspend modifier lets Retrofit run the
     * request as a coroutine.
     */
    @POST("api/e_receipts")
    @FormUrlEncoded
    suspend fun postEReceipts(@FieldMap data: Map<String, String>): String?

    @POST("api/retailers/account_linking_errors")
    @FormUrlEncoded
    suspend fun postAccountLinkingError(
        @Field("banner_id") retailerId: Int?,
        @Field("error_message") message: String,
        @Field("error_type") type: Int?,
        @Field("html") html: String,
        @Field("url") url: String,
        @Field("page_number") pageNumber: Int?,
        @Field("sdk_version") sdkVersion: String,
        @Field("session_id") uuid: String?
    ): String?

    @FormUrlEncoded
    @POST("https://licensing.sdk-vendor.example/api/debugs/prod_intel_logs")
    suspend fun postDebugLogs(@FieldMap parameters: Map<String, String>): String?

    @GET("https://resources.sdk-vendor.example/retailers.alp")
    suspend fun fetchRetailers(): String?

    @GET("https://resources.sdk-vendor.example/{name}")
    suspend fun fetchResource(@Path("name") name: String): String?
}
