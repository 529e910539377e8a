// Stand-in for the maker's core library (com.microblink.core.Product, AdditionalLine): one receipt
// line, a plain Gson-friendly holder filled by its builder.
package com.microblink.core

class Product private constructor() {
    private var skuPrefix: StringType? = null; private var skuPostfix: StringType? = null
    private var descriptionPostfix: StringType? = null; private var pricePostFix: StringType? = null
    private var descriptionPrefix: StringType? = null; private var productNumber: StringType? = null
    private var description: StringType? = null; private var unitOfMeasure: StringType? = null
    private var additionalLines: List<AdditionalLine>? = null
    private var subProducts: List<Product>? = null; private var possibleProducts: List<Product>? = null
    private var sector: String? = null; private var itemType: String? = null; private var subCategory: String? = null
    private var majorCategory: String? = null; private var department: String? = null; private var fuelType: String? = null
    private var category: String? = null; private var shippingStatus: String? = null; private var productName: String? = null
    private var brand: String? = null; private var size: String? = null; private var rewardsGroup: String? = null
    private var competitorRewardsGroup: String? = null; private var upc: String? = null; private var imageUrl: String? = null
    private var attributes: List<Map<String, String>>? = null
    private var extendedFields: Map<String, String>? = null
    private var sensitive = false; private var voided = false; private var probability = -1.0
    private var priceAfterCoupons: FloatType? = null; private var quantity: FloatType? = null
    private var unitPrice: FloatType? = null; private var totalPrice: FloatType? = null
    private var fullPrice = 0F; private var line = -1

    fun subProducts(): List<Product>? = subProducts
    fun sensitive(): Boolean = sensitive
    fun fullPrice(): Float = fullPrice
    fun description(): StringType? = description
    fun productNumber(): StringType? = productNumber
    fun unitOfMeasure(): StringType? = unitOfMeasure
    fun totalPrice(): FloatType? = totalPrice
    fun quantity(): FloatType? = quantity
    fun unitPrice(): FloatType? = unitPrice
    fun upc(): String? = upc
    fun brand(): String? = brand
    fun productName(): String? = productName
    fun size(): String? = size
    fun competitorRewardsGroup(): String? = competitorRewardsGroup
    fun rewardsGroup(): String? = rewardsGroup
    fun imageUrl(): String? = imageUrl
    fun category(): String? = category

    class Builder internal constructor() {
        private val p = Product()

        fun skuPrefix(v: StringType?) = apply { p.skuPrefix = v }
        fun skuPostfix(v: StringType?) = apply { p.skuPostfix = v }
        fun descriptionPostfix(v: StringType?) = apply { p.descriptionPostfix = v }
        fun pricePostFix(v: StringType?) = apply { p.pricePostFix = v }
        fun descriptionPrefix(v: StringType?) = apply { p.descriptionPrefix = v }
        fun productNumber(v: StringType?) = apply { p.productNumber = v }
        fun description(v: StringType?) = apply { p.description = v }
        fun unitOfMeasure(v: StringType?) = apply { p.unitOfMeasure = v }
        fun additionalLines(v: List<AdditionalLine>?) = apply { p.additionalLines = v }
        fun subProducts(v: List<Product>?) = apply { p.subProducts = v }
        fun possibleProducts(v: List<Product>?) = apply { p.possibleProducts = v }
        fun sector(v: String?) = apply { p.sector = v }
        fun itemType(v: String?) = apply { p.itemType = v }
        fun subCategory(v: String?) = apply { p.subCategory = v }
        fun majorCategory(v: String?) = apply { p.majorCategory = v }
        fun department(v: String?) = apply { p.department = v }
        fun fuelType(v: String?) = apply { p.fuelType = v }
        fun category(v: String?) = apply { p.category = v }
        fun shippingStatus(v: String?) = apply { p.shippingStatus = v }
        fun productName(v: String?) = apply { p.productName = v }
        fun brand(v: String?) = apply { p.brand = v }
        fun size(v: String?) = apply { p.size = v }
        fun rewardsGroup(v: String?) = apply { p.rewardsGroup = v }
        fun competitorRewardsGroup(v: String?) = apply { p.competitorRewardsGroup = v }
        fun upc(v: String?) = apply { p.upc = v }
        fun imageUrl(v: String?) = apply { p.imageUrl = v }
        fun attributes(v: List<Map<String, String>>?) = apply { p.attributes = v }
        fun extendedFields(v: Map<String, String>?) = apply { p.extendedFields = v }
        fun sensitive(v: Boolean) = apply { p.sensitive = v }
        fun probability(v: Double) = apply { p.probability = v }
        fun voided(v: Boolean) = apply { p.voided = v }
        fun priceAfterCoupons(v: FloatType?) = apply { p.priceAfterCoupons = v }
        fun quantity(v: FloatType?) = apply { p.quantity = v }
        fun unitPrice(v: FloatType?) = apply { p.unitPrice = v }
        fun totalPrice(v: FloatType?) = apply { p.totalPrice = v }
        fun fullPrice(v: Float) = apply { p.fullPrice = v }
        fun line(v: Int) = apply { p.line = v }
        fun build(): Product = p
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

data class AdditionalLine(val type: StringType, val text: StringType, val lineNumber: Int)
