/*
 * Turns a ScanResults into a flat, ordered map of string parameters for an e-receipt request.
 * buildParams writes receipt-level fields under e_receipt[...] keys, then products (taken from
 * shipments when there are any), sub-products nested under their parent, totals and merchant
 * fields, and finally qualified promotions. productParams and promotionParams each fill their own
 * map, which buildParams merges in with putAll. The caller passes a key lambda, so one product
 * builder serves both products and sub-products. Optional values that are null are skipped instead
 * of being written as empty entries.
 */
package com.microblink.linking.web

import android.content.Context
import com.microblink.core.toFloatValue
import com.microblink.core.toStringValue
import com.microblink.core.Product
import com.microblink.core.Promotion
import com.microblink.core.ScanResults
import com.microblink.core.internal.DateUtils
import com.microblink.core.internal.PackageUtils
import com.microblink.core.internal.TypeValueUtils
import com.microblink.linking.BlinkReceiptLinkingSdk

/**
 * Builds the e-receipt request parameters. A LinkedHashMap is used so that the parameters keep
 * their insertion order.
 */
fun ScanResults.buildParams(
    context: Context,
    countryCode: String,
    sessionId: String,
    linking: Boolean
): Map<String, String> {
    // If a key is put twice, the later value replaces the earlier one but keeps the first
    // position.
    return LinkedHashMap<String, String>().apply {
        // add general fields
        receiptDateTime()?.let { dateTime ->
            DateUtils.dateToString("dd-MM-yyyy", dateTime)?.let { purchasedDate ->
                put(eReceiptKey("purchased_date"), purchasedDate)
            }
        }
        // The country code is always written, even when it is empty.
        put(eReceiptKey("country_code"), countryCode)
        memberNumber()?.let { memberNumber ->
            put(eReceiptKey("member_number"), memberNumber)
        }

        longTransactionId()?.let { longTransactionId ->
            put(eReceiptKey("long_transaction_id"), TypeValueUtils.value(longTransactionId))
        }

        PackageUtils.versionName(context)?.let { version ->
            put(eReceiptKey("client_app_version"), version)
        }

        // alp is always present as "true" or "false", while the session id below is sent only when
        // it is non-empty.
        put(eReceiptKey("alp"), linking.toString())
        if (sessionId.isNotEmpty()) {
            put(eReceiptKey("alp_session_id"), sessionId)
        }

        // Shipping costs are always sent here and are also repeated on every product and
        // sub-product entry in productParams.
        put(eReceiptKey("shipping_costs"), eReceiptShippingCosts().toString())

        eReceiptShippingAddress()?.let { shippingAddress ->
            put(eReceiptKey("shipping_address"), shippingAddress)
        }

        eReceiptEmailId()?.let { emailId ->
            put(eReceiptKey("email_id"), emailId)
        }

        eReceiptEmailProvider()?.let { emailProvider ->
            put(eReceiptKey("email_provider"), emailProvider)
        }

        eReceiptOrderNumber()?.let { orderNumber ->
            put(eReceiptKey("order_number"), orderNumber)
        }

        purchaseType()?.let { purchaseType ->
            put(eReceiptKey("purchase_type"), TypeValueUtils.value(purchaseType))
        }

        // add products
        val productsCollection = shipments()?.takeIf { it.isNotEmpty() }
            ?.let {
                // flatten shipment products
                mutableListOf<Product>().apply {
                    // When shipments exist, the top-level products() list is ignored. Each
                    // shipment's products are appended in shipment order, and every shipment must
                    // have a non-null product list because !! throws on null.
                    it.forEach { shipment ->
                        addAll(shipment.products()!!)
                    }
                }
            }
            // if no shipments, get all products directly
            ?: products()

        // If there are no shipments and products() is null, neither product_count nor any product
        // keys are written. For example, shipments with 2 and 3 products give product_count "5"
        // and indices 0 to 4.
        productsCollection?.let { products ->
            put(eReceiptKey("product_count"), products.size.toString())
            // Sub-products are not counted in product_count. Each one gets its own index within
            // its parent, so the second sub-product of product 1 is keyed
            // products[1][subproducts][1][...], and its "index" entry is "1".
            products.forEachIndexed { index, product ->
                // add product
                putAll(productParams(product, this@buildParams, index) { productIndex, attribute ->
                    "products[$productIndex][$attribute]"
                })

                // add sub products, keyed under their parent product
                product.subProducts()?.forEachIndexed { subIndex, subProduct ->
                    putAll(
                        productParams(subProduct, this@buildParams, subIndex) { subProductIndex, attribute ->
                            "products[$index][subproducts][$subProductIndex][$attribute]"
                        }
                    )
                }
            }
        }

        // add other general fields
        subtotal()?.let { subtotal ->
            put(eReceiptKey("subtotal"), subtotal.toFloatValue().toString())
        }

        taxes()?.let { taxes ->
            put(eReceiptKey("tax"), taxes.toFloatValue().toString())
        }

        merchantName()?.let { merchantName ->
            put(eReceiptKey("merchant_name"), merchantName.toStringValue())
        }

        // blink_receipt_id is written unconditionally, unlike most receipt-level fields.
        put(eReceiptKey("blink_receipt_id"), blinkReceiptId())
        BlinkReceiptLinkingSdk.versionName(context)?.let { sdkVersion ->
            put(eReceiptKey("sdk_version"), sdkVersion)
        }

        total()?.let { total ->
            put(eReceiptKey("total"), total.toFloatValue().toString())
        }

        put(eReceiptKey("authenticated"), eReceiptAuthenticated().toInt().toString())

        eReceiptFulfilledBy()?.let { fulfilledBy ->
            put(eReceiptKey("fulfilled_by"), fulfilledBy)
        }

        eReceiptSubMerchant()?.let { subMerchant ->
            put(eReceiptKey("sub_merchant"), subMerchant)
        }

        eReceiptPOSSystem()?.let { posSystem ->
            put(eReceiptKey("pos_system"), posSystem)
        }

        // add promotions
        qualified()?.let { promotions ->
            promotions.forEachIndexed { index, promotion ->
                putAll(promotionParams(promotion, index) { promotionIndex, attribute ->
                    "qualified_promotions[$promotionIndex][$attribute]"
                })
            }
        }

        // save_ereceipt is always "true" and is the last entry in the map.
        put(eReceiptKey("save_ereceipt"), true.toString())
    }
}

/**
 * For example, "total" becomes "e_receipt[total]".
 */
private fun eReceiptKey(key: String) = "e_receipt[$key]"

/**
 * The slug and reward keys come from the caller's lambda, but qualification keys always use
 * qualificationKey's fixed qualified_promotions prefix.
 */
private fun promotionParams(
    promotion: Promotion,
    index: Int,
    key: (Int, String) -> String
): Map<String, String> {
    return mutableMapOf<String, String>().apply {
        promotion.slug()?.let { slug ->
            put(key(index, "slug"), slug)
        }

        promotion.reward()?.let { reward ->
            put(key(index, "total_reward_value"), reward.toFloat().toString())
        }

        // add qualifications
        promotion.qualifications()?.let { qualifications ->
            qualifications.forEachIndexed { qualIndex, qualification ->
                put(qualificationKey(index, qualIndex), qualification.joinToString(","))
            }
        }
    }
}

/**
 * Each qualification is a collection joined with commas, so ["a","b"] at promotion 0,
 * qualification 1 is stored under qualified_promotions[0][qualifications][1] as "a,b".
 */
private fun qualificationKey(promoIndex: Int, qualIndex: Int) =
    "qualified_promotions[$promoIndex][qualifications][$qualIndex]"

/**
 * Builds one product's entries with key(index, attribute) as the key. results supplies fields that
 * belong to the whole receipt, which are copied onto every product and sub-product.
 */
private fun productParams(
    product: Product,
    results: ScanResults,
    index: Int,
    key: (Int, String) -> String
): Map<String, String> {
    return mutableMapOf<String, String>().apply {
        // The position is also stored as a value, so for a sub-product it is the index within its
        // parent.
        put(key(index, "index"), index.toString())

        product.description()?.let { description ->
            put(key(index, "e_receipt_short_description"), description.toStringValue())
        }

        // is_sensitive is always written, with no null check.
        put(key(index, "is_sensitive"), product.sensitive().toInt().toString())

        product.upc()?.let { upc ->
            put(key(index, "upc"), upc)
        }

        product.productNumber()?.let { productNumber ->
            put(key(index, "e_receipt_product_number"), productNumber.toStringValue())
        }

        product.totalPrice()?.let { totalPrice ->
            put(key(index, "purchased_price"), totalPrice.toFloatValue().toString())
        }

        put(key(index, "full_price"), product.fullPrice().toString())

        product.unitOfMeasure()?.let { unitOfMeasure ->
            put(key(index, "uom"), unitOfMeasure.toStringValue())
        }

        product.quantity()?.let { quantity ->
            put(key(index, "quantity"), quantity.toFloatValue().toString())
        }

        product.unitPrice()?.let { unitPrice ->
            put(key(index, "unit_price"), unitPrice.toFloatValue().toString())
        }

        product.brand()?.let { brand ->
            put(key(index, "brand"), brand)
        }

        product.productName()?.let { name ->
            put(key(index, "product_name"), name)
        }

        product.size()?.let { size ->
            put(key(index, "size"), size)
        }

        product.competitorRewardsGroup()?.let { group ->
            put(key(index, "fetch_competitor_rewards_group"), group)
        }

        product.rewardsGroup()?.let { group ->
            put(key(index, "fetch_rewards_group"), group)
        }

        product.imageUrl()?.let { imageUrl ->
            put(key(index, "image_url"), imageUrl)
        }

        // Currency code and subject come from the receipt rather than the product, so every
        // product entry carries the same values.
        results.currencyCode()?.let { currencyCode ->
            put(key(index, "currency_code"), currencyCode)
        }

        results.eReceiptEmailSubject()?.let { subject ->
            put(key(index, "subject"), subject)
        }

        // This is the same receipt-wide shipping cost that buildParams writes under
        // e_receipt[shipping_costs].
        put(key(index, "shipping_costs"), results.eReceiptShippingCosts().toString())

        product.category()?.let { category ->
            put(key(index, "category"), category)
        }
    }
}
