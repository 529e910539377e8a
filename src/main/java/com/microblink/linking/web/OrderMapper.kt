/*
 * Converts linking-layer Order records into core ScanResults, and each nested part (products,
 * shipments, promotions, payments, coupons, additional lines) goes through its own extension
 * function. An optional map of lookup results, keyed by product position, passes from
 * toScanResults through toProducts into toProduct, where it fills or overrides product fields.
 * toLookupSearches numbers its search lines with the same list positions that toProducts uses to
 * read that map. Missing numbers and flags get defaults such as -1, 0F or false instead of staying
 * null.
 */
package com.microblink.linking.web

import com.microblink.core.AdditionalLine
import com.microblink.core.Coupon
import com.microblink.core.CouponType
import com.microblink.core.DateTime
import com.microblink.core.IdGenerator
import com.microblink.core.PaymentMethod
import com.microblink.core.Product
import com.microblink.core.Promotion
import com.microblink.core.Retailer
import com.microblink.core.ScanResults
import com.microblink.core.Shipment
import com.microblink.core.StringType
import com.microblink.core.toFloatType
import com.microblink.core.toStringType
import com.microblink.core.internal.PricingUtils
import com.microblink.core.internal.TypeValueUtils
import com.microblink.core.internal.services.LookupSearch
import com.microblink.core.internal.services.ProductIntelResult
import com.microblink.linking.internal.Order
import com.microblink.linking.internal.OrderAdditionalLine
import com.microblink.linking.internal.OrderCoupon
import com.microblink.linking.internal.OrderPayment
import com.microblink.linking.internal.OrderProduct
import com.microblink.linking.internal.OrderPromotion
import com.microblink.linking.internal.OrderShipment

import java.math.BigDecimal
import java.util.Locale

/**
 * Each order is converted on its own, and every order receives the same lookup map.
 */
fun List<Order>.toScanResultsList(
    lookupResults: Map<Int, ProductIntelResult>? = emptyMap()
): List<ScanResults> = map { it.toScanResults(lookupResults) }

/**
 * Every call creates a new blinkReceiptId through IdGenerator, so converting the same order twice
 * gives two different ids. Component emails are converted recursively with the default empty
 * lookup map. A null lookupResults is replaced by an empty map before the products are converted.
 * eReceiptShippingCosts defaults to -1F when missing.
 */
fun Order.toScanResults(
    lookupResults: Map<Int, ProductIntelResult>? = emptyMap()
): ScanResults {
    // The date and time are converted once and used twice: as separate fields and again when
    // combined into receiptDateTime.
    val receiptDate = this.receiptDate?.toStringType()
    val receiptTime = this.receiptTime?.toStringType()
    // A missing retailer id maps to Retailer.UNKNOWN instead of null.
    val retailer = retailerId?.let { Retailer.fromBannerId(it.toInt()) } ?: Retailer.UNKNOWN
    val purchaseType = eReceiptPurchaseType?.let { TypeValueUtils.valueOf(it) }

    return ScanResults.newBuilder()
        .blinkReceiptId(IdGenerator().id())
        .eReceiptAdditionalFees(eReceiptAdditionalFees)
        .paymentTransactionId(paymentTransactionId?.toStringType())
        .paymentTerminalId(paymentTerminalId?.toStringType())
        .eReceiptComponentEmails(eReceiptComponentEmails?.toScanResultsList())
        .extendedFields(extendedFields)
        .merchantSources(merchantSources)
        .qualifiedPromotions(qualifiedPromotions?.toPromotions())
        .unQualifiedPromotions(unqualifiedPromotions?.toPromotions())
        .loyaltyProgram(loyaltyProgram ?: false)
        .channel(channel?.toStringType())
        .shipments(shipments?.toShipments())
        .taxId(taxId?.toStringType())
        .longTransactionId(longTransactionId?.toStringType())
        .subtotalMatches(subtotalMatches ?: false)
        .currencyCode(currencyCode)
        .duplicate(duplicate ?: false)
        .fraudulent(fraudulent ?: false)
        .duplicateBlinkReceiptIds(duplicateBlinkReceiptIds)
        .eReceiptOrderStatus(eReceiptOrderStatus)
        .eReceiptRawHtml(eReceiptRawHTML)
        .eReceiptEmailProvider(eReceiptEmailProvider)
        .eReceiptMerchantEmail(eReceiptMerchantEmail)
        .eReceiptFulfilledBy(eReceiptFulfilledBy)
        .eReceiptEmailSubject(eReceiptEmailSubject)
        .eReceiptPOSSystem(eReceiptPOSSystem)
        .eReceiptAuthenticated(eReceiptAuthenticated ?: false)
        .eReceiptShippingCosts(eReceiptShippingCosts ?: -1F)
        .eReceiptEmailId(eReceiptEmailId)
        .mallName(mallName?.toStringType())
        .cashierId(cashierId?.toStringType())
        .merchantMatchGuess(merchantGuess?.toStringType())
        .clientMerchantName(clientMerchantName)
        .retailerId(retailer)
        .last4Digits(last4CC?.toStringType())
        .receiptDate(receiptDate)
        .purchaseType(purchaseType)
        .barcode(barcode)
        .receiptTime(receiptTime)
        .eReceiptSubMerchant(eReceiptSubMerchant)
        .products(products?.toProducts(lookupResults ?: emptyMap()))
        .coupons(coupons?.toCoupons())
        .paymentMethods(paymentMethods?.toPaymentMethods())
        .receiptDateTime(
            DateTime()
                .date(receiptDate)
                .time(receiptTime)
                .dateTime()
        )
        .registerId(registerId?.toStringType())
        .eReceiptOrderNumber(eReceiptOrderNumber)
        .storeAddress(storeAddress?.toStringType())
        .storeCity(storeCity?.toStringType())
        .storeState(storeState?.toStringType())
        .storeZip(storeZip?.toStringType())
        .storePhone(storePhone?.toStringType())
        .storeNumber(storeNumber?.toStringType())
        .total(total?.toFloatType())
        .subTotal(subtotal?.toFloatType())
        .taxes(taxes?.toFloatType())
        .merchantName(merchantName?.toStringType())
        .transactionId(transactionId?.toStringType())
        .build()
}

/**
 * Keeps the order and count of shipments.
 */
fun List<OrderShipment>.toShipments(): List<Shipment> = map {
    it.toShipment()
}

/**
 * Shipment products are converted without lookup data. A null product list becomes an empty list,
 * so a shipment always has a list.
 */
fun OrderShipment.toShipment(): Shipment = Shipment.newBuilder()
    .status(status)
    .products(products?.toProducts() ?: emptyList())
    .build()

/**
 * Keeps the order and count of promotions.
 */
fun List<OrderPromotion>.toPromotions(): List<Promotion> = map {
    it.toPromotion()
}

/**
 * The reward is turned into a BigDecimal from its string form, so the decimal digits come from
 * that text. A missing id or errorCode becomes -1, and missing related product indexes become an
 * empty qualification list.
 */
fun OrderPromotion.toPromotion(): Promotion = Promotion(
    id ?: -1L,
    slug,
    reward?.let { reward -> BigDecimal(reward.toString()) },
    rewardCurrency,
    errorCode ?: -1,
    errorMessage
).qualification(relatedProductIndexes ?: emptyList())

/**
 * The list position of each product is the key used to look up its entry in data. For example, the
 * third product reads data[2].
 */
fun List<OrderProduct>.toProducts(data: Map<Int, ProductIntelResult> = emptyMap()): List<Product> =
    mapIndexed { index, product ->
        product.toProduct(index, data)
    }

/**
 * Keeps the order and count of payments. Each field that is absent stays null.
 */
fun List<OrderPayment>.toPaymentMethods(): List<PaymentMethod> = map {
    it.toPaymentMethod()
}

fun OrderPayment.toPaymentMethod(): PaymentMethod = PaymentMethod(
    method?.toStringType(),
    cardType?.toStringType(),
    cardIssuer?.toStringType(),
    amount?.toFloatType()
)

/**
 * Keeps the order and count of coupons.
 */
fun List<OrderCoupon>.toCoupons(): List<Coupon> = map {
    it.toCoupon()
}

fun List<OrderAdditionalLine>.toAdditionalLines(): List<AdditionalLine> = map {
    it.toAdditionalLine()
}

/**
 * A missing type or text becomes StringType.EMPTY, and a missing line number becomes -1.
 */
fun OrderAdditionalLine.toAdditionalLine(): AdditionalLine = AdditionalLine(
    type?.toStringType() ?: StringType.EMPTY,
    text?.toStringType() ?: StringType.EMPTY,
    lineNumber ?: -1
)

/**
 * The type code is upper-cased with Locale.US, so "sc" and "Sc" both map to STORE. A null or
 * unknown code maps to UNKNOWN.
 */
fun OrderCoupon.toCoupon(): Coupon = Coupon(
    when(type?.uppercase(Locale.US)) {
        "SC" -> CouponType.STORE
        "MC" -> CouponType.MFGR
        else -> CouponType.UNKNOWN
    },
    amount?.toFloatType(),
    sku?.toStringType(),
    description?.toStringType()
)

/**
 * A missing quantity counts as 0, so the item is never marked as weighed. For example, q = 1.5
 * gives 1500 % 1000 = 500, so hasWeight is true. q = 2 gives 0, so hasWeight is false. Missing
 * prices become 0F.
 */
fun OrderProduct.toLookupSearch(index: Int): LookupSearch {
    val q = quantity ?: 0F

    return LookupSearch.newBuilder()
        .description(productDescription)
        .productNumber(productNumber)
        .unitPrice(unitPrice ?: 0F)
        .line(index)
        .fullPrice(fullPrice ?: 0F)
        // a positive quantity with a fractional part marks a weighed item
        .hasWeight(q > 0 && q * 1000 % 1000 != 0F)
        .build()
}

/**
 * Uses the list index as the search line, which matches the index toProduct uses to read the
 * lookup map.
 */
fun List<OrderProduct>.toLookupSearches(): List<LookupSearch> {
    return mapIndexed { index, product -> product.toLookupSearch(index) }
}

/**
 * Nested sub and possible products are converted without lookup data. priceAfterCoupons is kept
 * only when PricingUtils.valid accepts it. category, probability and sensitive are set again
 * further down with the lookup values tried first. When data[index] has a product, its name,
 * brand, category, size, upc, image URL, probability and sensitive flag come before the order's
 * own values. The rewards groups come only from the lookup. line is always set to -1.
 */
fun OrderProduct.toProduct(index: Int, data: Map<Int, ProductIntelResult>): Product = Product.newBuilder()
    .skuPrefix(productNumberPrefix?.toStringType())
    .skuPostfix(productNumberPostfix?.toStringType())
    .descriptionPostfix(productDescriptionPostfix?.toStringType())
    .pricePostFix(pricePostFix?.toStringType())
    .descriptionPrefix(productDescriptionPrefix?.toStringType())
    .additionalLines(additionalLines?.toAdditionalLines())
    .subProducts(subProducts?.toProducts())
    .possibleProducts(possibleProducts?.toProducts())
    .sector(sector)
    .attributes(attributes)
    .sensitive(sensitive ?: false)
    .probability(probability?.toDouble() ?: -1.0)
    .itemType(itemType)
    .subCategory(subCategory)
    .majorCategory(majorCategory)
    .department(department)
    .fuelType(fuelType)
    .voided(voided ?: false)
    .priceAfterCoupons(priceAfterCoupons?.takeIf { v -> PricingUtils.valid(v) }?.toFloatType())
    .extendedFields(extendedFields)
    .category(category)
    .productNumber(
        productNumber?.toStringType() ?: run {
            // fall back to the lookup result only when it carries a product
            val intel = data[index]
            // This point is reached only when the order has no productNumber. A lookup entry
            // without a product is ignored here.
            if (intel != null && intel.product() != null) {
                return@run intel.fuzzyRpn()?.toStringType()
            }

            // productNumber is null on this path, so the field stays null.
            return@run productNumber?.toStringType()
        }
    )
    .description(productDescription?.toStringType() ?: run {
        // Reached only when the order has no productDescription. The description is filled from
        // the lookup in the same way as the product number.
        val intel = data[index]
        if (intel != null && intel.product() != null) {
            // If fuzzyRsd is null, the fallback is productDescription, which is also null on this
            // path.
            return@run intel.fuzzyRsd()?.toStringType() ?: productDescription?.toStringType()
        }

        // With no usable lookup entry, the description stays null.
        return@run productDescription?.toStringType()
    })
    .quantity(quantity?.toFloatType())
    .unitPrice(unitPrice?.toFloatType())
    .unitOfMeasure(unitOfMeasure?.toStringType())
    .totalPrice(totalPrice?.toFloatType())
    .fullPrice(fullPrice ?: 0F)
    .line(-1)
    .productName(data[index]?.product()?.productName() ?: productName)
    .brand(data[index]?.product()?.brand() ?: brand)
    .category(data[index]?.product()?.category() ?: category)
    .size(data[index]?.product()?.size() ?: size)
    .rewardsGroup(data[index]?.product()?.rewardsGroup())
    .competitorRewardsGroup(data[index]?.product()?.competitorRewardsGroup())
    .upc(data[index]?.product()?.upc() ?: upc)
    .imageUrl(data[index]?.product()?.imageUrl() ?: imgUrl)
    .shippingStatus(shippingStatus)
    .probability(data[index]?.product()?.probability() ?: probability?.toDouble() ?: -1.0)
    .sensitive(data[index]?.product()?.sensitive() ?: sensitive ?: false)
    .build()
