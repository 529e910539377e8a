// Stand-in for the maker's core library (com.microblink.core.ScanResults, Retailer, DateTime,
// IdGenerator): the result of one receipt, a plain Gson-friendly holder filled by its builder.
package com.microblink.core

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class ScanResults private constructor() {
    private var blinkReceiptId: String = ""
    private var currencyCode: String? = null; private var eReceiptOrderStatus: String? = null
    private var eReceiptRawHtml: String? = null; private var eReceiptEmailProvider: String? = null
    private var eReceiptMerchantEmail: String? = null; private var eReceiptFulfilledBy: String? = null
    private var eReceiptEmailSubject: String? = null; private var eReceiptPOSSystem: String? = null
    private var eReceiptEmailId: String? = null; private var clientMerchantName: String? = null
    private var barcode: String? = null; private var eReceiptSubMerchant: String? = null
    private var eReceiptOrderNumber: String? = null; private var memberNumber: String? = null
    private var eReceiptShippingAddress: String? = null
    private var loyaltyProgram = false; private var subtotalMatches = false; private var duplicate = false
    private var fraudulent = false; private var eReceiptAuthenticated = false
    private var eReceiptShippingCosts = -1F
    private var eReceiptAdditionalFees: Map<String, String>? = null
    private var extendedFields: Map<String, String>? = null
    private var merchantSources: List<Int>? = null
    private var duplicateBlinkReceiptIds: List<String>? = null
    private var eReceiptComponentEmails: List<ScanResults>? = null
    private var qualified: List<Promotion>? = null; private var unQualified: List<Promotion>? = null
    private var shipments: List<Shipment>? = null; private var products: List<Product>? = null
    private var coupons: List<Coupon>? = null; private var paymentMethods: List<PaymentMethod>? = null
    private var retailerId: Retailer = Retailer.UNKNOWN
    private var receiptDateTime: Date? = null
    private var purchaseType: StringType? = null
    private var paymentTransactionId: StringType? = null; private var paymentTerminalId: StringType? = null
    private var channel: StringType? = null; private var taxId: StringType? = null
    private var longTransactionId: StringType? = null; private var mallName: StringType? = null
    private var cashierId: StringType? = null; private var merchantMatchGuess: StringType? = null
    private var last4Digits: StringType? = null; private var receiptDate: StringType? = null
    private var receiptTime: StringType? = null; private var registerId: StringType? = null
    private var storeAddress: StringType? = null; private var storeCity: StringType? = null
    private var storeState: StringType? = null; private var storeZip: StringType? = null
    private var storePhone: StringType? = null; private var storeNumber: StringType? = null
    private var merchantName: StringType? = null; private var transactionId: StringType? = null
    private var total: FloatType? = null; private var subtotal: FloatType? = null; private var taxes: FloatType? = null

    fun blinkReceiptId(): String = blinkReceiptId
    fun receiptDateTime(): Date? = receiptDateTime
    fun memberNumber(): String? = memberNumber
    fun longTransactionId(): StringType? = longTransactionId
    fun eReceiptShippingCosts(): Float = eReceiptShippingCosts
    fun eReceiptShippingAddress(): String? = eReceiptShippingAddress
    fun eReceiptEmailId(): String? = eReceiptEmailId
    fun eReceiptEmailProvider(): String? = eReceiptEmailProvider
    fun eReceiptOrderNumber(): String? = eReceiptOrderNumber
    fun eReceiptFulfilledBy(): String? = eReceiptFulfilledBy
    fun eReceiptSubMerchant(): String? = eReceiptSubMerchant
    fun eReceiptPOSSystem(): String? = eReceiptPOSSystem
    fun eReceiptEmailSubject(): String? = eReceiptEmailSubject
    fun eReceiptAuthenticated(): Boolean = eReceiptAuthenticated
    fun currencyCode(): String? = currencyCode
    fun purchaseType(): StringType? = purchaseType
    fun shipments(): List<Shipment>? = shipments
    fun products(): List<Product>? = products
    fun qualified(): List<Promotion>? = qualified
    fun subtotal(): FloatType? = subtotal
    fun taxes(): FloatType? = taxes
    fun total(): FloatType? = total
    fun merchantName(): StringType? = merchantName

    class Builder internal constructor() {
        private val r = ScanResults()

        fun blinkReceiptId(v: String) = apply { r.blinkReceiptId = v }
        fun currencyCode(v: String?) = apply { r.currencyCode = v }
        fun eReceiptOrderStatus(v: String?) = apply { r.eReceiptOrderStatus = v }
        fun eReceiptRawHtml(v: String?) = apply { r.eReceiptRawHtml = v }
        fun eReceiptEmailProvider(v: String?) = apply { r.eReceiptEmailProvider = v }
        fun eReceiptMerchantEmail(v: String?) = apply { r.eReceiptMerchantEmail = v }
        fun eReceiptFulfilledBy(v: String?) = apply { r.eReceiptFulfilledBy = v }
        fun eReceiptEmailSubject(v: String?) = apply { r.eReceiptEmailSubject = v }
        fun eReceiptPOSSystem(v: String?) = apply { r.eReceiptPOSSystem = v }
        fun eReceiptEmailId(v: String?) = apply { r.eReceiptEmailId = v }
        fun clientMerchantName(v: String?) = apply { r.clientMerchantName = v }
        fun barcode(v: String?) = apply { r.barcode = v }
        fun eReceiptSubMerchant(v: String?) = apply { r.eReceiptSubMerchant = v }
        fun eReceiptOrderNumber(v: String?) = apply { r.eReceiptOrderNumber = v }
        fun loyaltyProgram(v: Boolean) = apply { r.loyaltyProgram = v }
        fun subtotalMatches(v: Boolean) = apply { r.subtotalMatches = v }
        fun duplicate(v: Boolean) = apply { r.duplicate = v }
        fun fraudulent(v: Boolean) = apply { r.fraudulent = v }
        fun eReceiptAuthenticated(v: Boolean) = apply { r.eReceiptAuthenticated = v }
        fun eReceiptShippingCosts(v: Float) = apply { r.eReceiptShippingCosts = v }
        fun eReceiptAdditionalFees(v: Map<String, String>?) = apply { r.eReceiptAdditionalFees = v }
        fun extendedFields(v: Map<String, String>?) = apply { r.extendedFields = v }
        fun merchantSources(v: List<Int>?) = apply { r.merchantSources = v }
        fun duplicateBlinkReceiptIds(v: List<String>?) = apply { r.duplicateBlinkReceiptIds = v }
        fun eReceiptComponentEmails(v: List<ScanResults>?) = apply { r.eReceiptComponentEmails = v }
        fun qualifiedPromotions(v: List<Promotion>?) = apply { r.qualified = v }
        fun unQualifiedPromotions(v: List<Promotion>?) = apply { r.unQualified = v }
        fun shipments(v: List<Shipment>?) = apply { r.shipments = v }
        fun products(v: List<Product>?) = apply { r.products = v }
        fun coupons(v: List<Coupon>?) = apply { r.coupons = v }
        fun paymentMethods(v: List<PaymentMethod>?) = apply { r.paymentMethods = v }
        fun retailerId(v: Retailer) = apply { r.retailerId = v }
        fun receiptDateTime(v: Date?) = apply { r.receiptDateTime = v }
        fun purchaseType(v: StringType?) = apply { r.purchaseType = v }
        fun paymentTransactionId(v: StringType?) = apply { r.paymentTransactionId = v }
        fun paymentTerminalId(v: StringType?) = apply { r.paymentTerminalId = v }
        fun channel(v: StringType?) = apply { r.channel = v }
        fun taxId(v: StringType?) = apply { r.taxId = v }
        fun longTransactionId(v: StringType?) = apply { r.longTransactionId = v }
        fun mallName(v: StringType?) = apply { r.mallName = v }
        fun cashierId(v: StringType?) = apply { r.cashierId = v }
        fun merchantMatchGuess(v: StringType?) = apply { r.merchantMatchGuess = v }
        fun last4Digits(v: StringType?) = apply { r.last4Digits = v }
        fun receiptDate(v: StringType?) = apply { r.receiptDate = v }
        fun receiptTime(v: StringType?) = apply { r.receiptTime = v }
        fun registerId(v: StringType?) = apply { r.registerId = v }
        fun storeAddress(v: StringType?) = apply { r.storeAddress = v }
        fun storeCity(v: StringType?) = apply { r.storeCity = v }
        fun storeState(v: StringType?) = apply { r.storeState = v }
        fun storeZip(v: StringType?) = apply { r.storeZip = v }
        fun storePhone(v: StringType?) = apply { r.storePhone = v }
        fun storeNumber(v: StringType?) = apply { r.storeNumber = v }
        fun merchantName(v: StringType?) = apply { r.merchantName = v }
        fun transactionId(v: StringType?) = apply { r.transactionId = v }
        fun total(v: FloatType?) = apply { r.total = v }
        fun subTotal(v: FloatType?) = apply { r.subtotal = v }
        fun taxes(v: FloatType?) = apply { r.taxes = v }
        fun build(): ScanResults = r
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** A store banner of a receipt; ids other than these map to UNKNOWN. */
enum class Retailer(val bannerId: Int) {
    UNKNOWN(-1), TARGET(1), COSTCO(2), CVS(3), DOLLAR_GENERAL(4), DOLLAR_TREE(5), KROGER(6),
    PUBLIX(7), SAFEWAY(8), SAMS_CLUB(9), WALGREENS(10), WALMART(11);

    companion object {
        @JvmStatic
        fun fromBannerId(id: Int): Retailer = entries.firstOrNull { it.bannerId == id } ?: UNKNOWN
    }
}

/** Joins a receipt's date and time strings into a Date; null when the date does not parse. */
class DateTime {
    private var date: String? = null
    private var time: String? = null

    fun date(date: StringType?) = apply { this.date = date?.value?.trim() }

    fun time(time: StringType?) = apply { this.time = time?.value?.trim() }

    fun dateTime(): Date? {
        val d = date?.takeIf { it.isNotEmpty() } ?: return null
        time?.takeIf { it.isNotEmpty() }?.let { t ->
            for (dp in DATES) for (tp in TIMES) parse("$d $t", "$dp $tp")?.let { return it }
        }
        return DATES.firstNotNullOfOrNull { parse(d, it) }
    }

    private fun parse(value: String, pattern: String): Date? = SimpleDateFormat(pattern, Locale.US).run {
        isLenient = false
        val pos = ParsePosition(0)
        parse(value, pos)?.takeIf { pos.index == value.length }
    }

    private companion object {
        val DATES = listOf("MM/dd/yy", "yyyy-MM-dd")
        val TIMES = listOf("HH:mm:ss", "HH:mm", "hh:mm:ss a", "hh:mm a")
    }
}

class IdGenerator {
    fun id(): String = UUID.randomUUID().toString()
}
