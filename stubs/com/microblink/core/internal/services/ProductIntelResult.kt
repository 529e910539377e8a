// Stand-in for the maker's core library (com.microblink.core.internal.services.ProductIntelResult):
// one answer of a product-intel lookup and the product it found, as parsed by Gson.
package com.microblink.core.internal.services

import com.google.gson.annotations.SerializedName

class ProductIntelResult(
    @SerializedName("product_index") private val productIndex: Int = -1,
    @SerializedName("product") private val product: ProductIntelProduct? = null,
    @SerializedName("fuzzy_rpn") private val fuzzyRpn: String? = null,
    @SerializedName("fuzzy_rsd") private val fuzzyRsd: String? = null,
) {
    fun productIndex(): Int = productIndex
    fun product(): ProductIntelProduct? = product
    fun fuzzyRpn(): String? = fuzzyRpn
    fun fuzzyRsd(): String? = fuzzyRsd
}

class ProductIntelProduct(
    @SerializedName("product_name") private val productName: String? = null,
    @SerializedName("brand") private val brand: String? = null,
    @SerializedName("category") private val category: String? = null,
    @SerializedName("size") private val size: String? = null,
    @SerializedName("rewards_group") private val rewardsGroup: String? = null,
    @SerializedName("competitor_rewards_group") private val competitorRewardsGroup: String? = null,
    @SerializedName("upc") private val upc: String? = null,
    @SerializedName("image_url") private val imageUrl: String? = null,
    @SerializedName("probability") private val probability: Double? = null,
    @SerializedName("sensitive") private val sensitive: Boolean? = null,
) {
    fun productName(): String? = productName
    fun brand(): String? = brand
    fun category(): String? = category
    fun size(): String? = size
    fun rewardsGroup(): String? = rewardsGroup
    fun competitorRewardsGroup(): String? = competitorRewardsGroup
    fun upc(): String? = upc
    fun imageUrl(): String? = imageUrl
    fun probability(): Double? = probability
    fun sensitive(): Boolean? = sensitive
}
