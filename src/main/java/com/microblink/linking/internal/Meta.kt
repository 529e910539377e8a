package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class Meta(
    @SerializedName("currentPage")
    val currentPage: Int,
    @SerializedName("totalPages")
    val totalPages: Int,
    @SerializedName("validOrdersCount")
    val validOrdersCount: Int,
    @SerializedName("containsCompleteOrder")
    val containsCompleteOrder: Boolean,
    @SerializedName("isOrdersStream")
    val ordersStream: Boolean,
    /** The orders on this page: the JSON gives no such count, so the page sets it where it is built. */
    @Transient
    val pageOrdersCount: Int = 0
) {
    val totalCount: Int get() = validOrdersCount

    val lastPage: Int get() = totalPages

    val isLast: Boolean get() = currentPage >= totalPages

    val isEmpty: Boolean get() = pageOrdersCount == 0
}
