package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OrderProduct(
    /**
     * Product number.
     */
    @SerializedName("productNumber") val productNumber: String? = null,

    /**
     * The name of the product.
     */
    @SerializedName("productName") val productName: String? = null,

    /**
     * Size information of the product.
     */
    @SerializedName("size") val size: String? = null,

    /**
     * Bar code of the product.
     */
    @SerializedName("upc") val upc: String? = null,

    /**
     * Shipping status of the product.
     */
    @SerializedName("shippingStatus") val shippingStatus: String? = null,

    /**
     * Product quantity.
     */
    @SerializedName("quantity") val quantity: Float? = null,

    /**
     * Unit price for each individual product.
     */
    @SerializedName("unitPrice") val unitPrice: Float? = null,

    /**
     * Total price.
     */
    @SerializedName("totalPrice") val totalPrice: Float? = null,

    /**
     * Full price.
     */
    @SerializedName("fullPrice") val fullPrice: Float? = null,

    /**
     * Product image URL.
     */
    @SerializedName("imgUrl") val imgUrl: String? = null,

    /**
     * Product brand.
     */
    @SerializedName("brand") val brand: String? = null,

    /**
     * Product description.
     */
    @SerializedName("productDescription") val productDescription: String? = null,

    /**
     * The product unit of measure.
     */
    @SerializedName("unitOfMeasure") val unitOfMeasure: String? = null,

    /**
     * The product unit.
     */
    @SerializedName("unit") val unit: String? = null,

    /**
     * Store identifier.
     */
    @SerializedName("storeId") val storeId: String? = null,

    /**
     * Product identifier.
     */
    @SerializedName("productId") val productId: String? = null,

    /**
     * Product category.
     */
    @SerializedName("category") val category: String? = null,

    /**
     * Product price after applying coupons.
     */
    @SerializedName("priceAfterCoupons") val priceAfterCoupons: Float? = null,

    /**
     * Flag to note voids (true if product is voided).
     */
    @SerializedName("isVoided") val voided: Boolean? = null,

    @SerializedName("fuelType") val fuelType: String? = null,
    @SerializedName("sector") val sector: String? = null,
    @SerializedName("department") val department: String? = null,
    @SerializedName("subCategory") val subCategory: String? = null,
    @SerializedName("majorCategory") val majorCategory: String? = null,

    /**
     * Product type.
     */
    @SerializedName("itemType") val itemType: String? = null,
    @SerializedName("probability") val probability: Float? = null,
    @SerializedName("possibleProducts") val possibleProducts: List<OrderProduct>? = null,
    @SerializedName("subProducts") val subProducts: List<OrderProduct>? = null,
    @SerializedName("additionalLines") val additionalLines: List<OrderAdditionalLine>? = null,
    @SerializedName("isSensitive") val sensitive: Boolean? = null,
    @SerializedName("prodDescPrefix") val productDescriptionPrefix: String? = null,
    @SerializedName("prodDescPostfix") val productDescriptionPostfix: String? = null,
    @SerializedName("pricePostFix") val pricePostFix: String? = null,
    @SerializedName("prodNumPrefix") val productNumberPrefix: String? = null,
    @SerializedName("prodNumPostfix") val productNumberPostfix: String? = null,
    @SerializedName("extendedFields") val extendedFields: Map<String, String>? = null,
    @SerializedName("attributes") val attributes: List<Map<String, String>>? = null,
    @SerializedName("seller") val seller: String? = null,
    @SerializedName("condition") val condition: String? = null,
    @SerializedName("productUrl") val productUrl: String? = null,

    /**
     * Currency used by provided item prices.
     */
    @SerializedName("currencyCode") val currencyCode: String? = null,

    @SerializedName("subscriptionFrequency") val subscriptionFrequency: String? = null,
)
