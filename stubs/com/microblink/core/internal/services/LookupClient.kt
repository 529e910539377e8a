// Stand-in for the maker's core library (com.microblink.core.internal.services.LookupClient): the
// product-intel lookup of the maker's backend. `search` POSTs the items as JSON to the backend (see
// ServiceGenerator) on the given executor and completes the task with the parsed answer, or with the
// failure (network error, non-2xx status, empty body).
package com.microblink.core.internal.services

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.IOException
import java.util.concurrent.Executor

class LookupClient {

    fun search(
        executor: Executor,
        items: List<LookupSearch>,
        retailerId: Int,
        storeNumber: String?,
        countryCode: String?,
        fuzzy: Boolean,
        productDetails: Boolean,
    ): Task<LookupResponse> {
        val source = TaskCompletionSource<LookupResponse>()
        val request = LookupRequest(retailerId, storeNumber, countryCode, fuzzy, productDetails, items)
        executor.execute {
            try {
                val response = ServiceGenerator.getInstance().createService(LookupApi::class.java).search(request).execute()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    source.setResult(LookupResponse(body))
                } else {
                    source.setException(IOException("product intel lookup failed: HTTP ${response.code()}"))
                }
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    internal interface LookupApi {
        @POST("api/product_intel/lookup")
        fun search(@Body request: LookupRequest): Call<LookupData>
    }

    internal class LookupRequest(
        @SerializedName("retailer_id") val retailerId: Int,
        @SerializedName("store_number") val storeNumber: String?,
        @SerializedName("country_code") val countryCode: String?,
        @SerializedName("fuzzy") val fuzzy: Boolean,
        @SerializedName("product_details") val productDetails: Boolean,
        @SerializedName("products") val products: List<LookupSearch>,
    )
}

/** The answer of a lookup: `data()` is the parsed body, `{"results": [...]}`. */
class LookupResponse(private val data: LookupData?) {
    fun data(): LookupData? = data
}

class LookupData(@SerializedName("results") private val results: List<ProductIntelResult>? = null) {
    fun results(): List<ProductIntelResult>? = results
}
