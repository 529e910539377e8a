// Stand-in for the maker's core library (com.microblink.core.Promotion, Coupon, CouponType,
// PaymentMethod, Shipment): the smaller parts of a receipt, plain Gson-friendly holders.
package com.microblink.core

import java.math.BigDecimal

class Promotion(
    private val id: Long,
    private val slug: String?,
    private val reward: BigDecimal?,
    private val rewardCurrency: String?,
    private val errorCode: Int,
    private val errorMessage: String?
) {
    private var qualifications: List<List<Int>>? = null

    /** Adds one qualification: the indexes of the products that qualify together. */
    fun qualification(productIndexes: List<Int>): Promotion = apply {
        if (productIndexes.isNotEmpty()) qualifications = qualifications.orEmpty() + listOf(productIndexes)
    }

    fun slug(): String? = slug

    fun reward(): BigDecimal? = reward

    fun qualifications(): List<List<Int>>? = qualifications
}

enum class CouponType { STORE, MFGR, UNKNOWN }

data class Coupon(val type: CouponType, val amount: FloatType?, val sku: StringType?, val description: StringType?)

data class PaymentMethod(
    val method: StringType?,
    val cardType: StringType?,
    val cardIssuer: StringType?,
    val amount: FloatType?
)

class Shipment private constructor() {
    private var status: String? = null
    private var products: List<Product>? = null

    fun products(): List<Product>? = products

    class Builder internal constructor() {
        private val s = Shipment()

        fun status(v: String?) = apply { s.status = v }
        fun products(v: List<Product>) = apply { s.products = v }
        fun build(): Shipment = s
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
