// Stand-in for the maker's core library (com.microblink.core.internal.services.LookupSearch): one item
// of a product-intel lookup, sent as JSON.
package com.microblink.core.internal.services

import com.google.gson.annotations.SerializedName

class LookupSearch private constructor(b: Builder) {
    @SerializedName("description") val description: String? = b.description
    @SerializedName("product_number") val productNumber: String? = b.productNumber
    @SerializedName("unit_price") val unitPrice: Float = b.unitPrice
    @SerializedName("line") val line: Int = b.line
    @SerializedName("full_price") val fullPrice: Float = b.fullPrice
    @SerializedName("has_weight") val hasWeight: Boolean = b.hasWeight

    class Builder internal constructor() {
        internal var description: String? = null
        internal var productNumber: String? = null
        internal var unitPrice = 0f
        internal var line = -1
        internal var fullPrice = 0f
        internal var hasWeight = false

        fun description(value: String?) = apply { description = value }
        fun productNumber(value: String?) = apply { productNumber = value }
        fun unitPrice(value: Float) = apply { unitPrice = value }
        fun line(value: Int) = apply { line = value }
        fun fullPrice(value: Float) = apply { fullPrice = value }
        fun hasWeight(value: Boolean) = apply { hasWeight = value }
        fun build() = LookupSearch(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
