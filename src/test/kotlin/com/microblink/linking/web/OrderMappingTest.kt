/*
 * Tests that turn the retailer script's orders JSON into ScanResults and then into e-receipt form
 * parameters. The fixture has two orders. The Target order has products, payment, coupons,
 * promotions and shipments. The Walmart order has one product with no product number. A
 * product-intel lookup keyed by product index fills in the brand and a fuzzy number. Smaller tests
 * cover weighed-item detection, coupon type codes, products without a lookup result, and retailer
 * id checks.
 */
package com.microblink.linking.web

import com.microblink.core.CouponType
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.services.ProductIntelProduct
import com.microblink.core.internal.services.ProductIntelResult
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.RetailerIds
import com.microblink.linking.internal.OrderProduct
import com.microblink.linking.internal.Orders
import com.microblink.linking.retailer.Retailer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderMappingTest {

    /**
     * The Target order has one top-level product and two shipment products, and the first shipment
     * product has a sub-product with a UPC. The Walmart order lacks a productNumber and has a
     * whole quantity.
     */
    private val ordersJson = """
        {"code":200,"message":"ok","meta":{"currentPage":1,"totalPages":1,"validOrdersCount":2,
         "containsCompleteOrder":true,"isOrdersStream":false},
         "orders":[
          {"retailerId":1,"merchantName":"Target","total":12.5,"subtotal":11.0,"taxes":1.5,
           "receiptDate":"03/14/2024","receiptTime":"10:30","ereceiptAuthenticated":true,
           "products":[{"productNumber":"A1","productDescription":"Milk","quantity":1.5,"totalPrice":3.0,"fullPrice":3.0}],
           "paymentMethods":[{"method":"Visa","amount":12.5}],
           "coupons":[{"couponType":"sc","couponAmount":0.5,"couponSku":"C1"}],
           "qualifiedPromotions":[{"id":7,"slug":"spring","reward":2.5,"relatedProductIndexes":[0,1]}],
           "shipments":[{"status":"Delivered","products":[
             {"productNumber":"S1","productDescription":"Bread","totalPrice":2.0,
              "subProducts":[{"productNumber":"S1a","upc":"0001"}]},
             {"productNumber":"S2","totalPrice":4.0}]}]},
          {"retailerId":11,"merchantName":"Walmart","total":5.0,
           "products":[{"productDescription":"Eggs","totalPrice":5.0,"quantity":2.0}]}
         ]}
    """

    @Test
    fun ordersFromTheScriptMapToScanResultsAndEReceiptParameters() {
        val orders = SerializationUtils.gson.fromJson(ordersJson, Orders::class.java)
        assertTrue(orders.success())
        // The lookup is keyed by product index. Index 0 supplies the brand "Farm" and the fuzzy
        // number "RPN-9".
        val lookup = mapOf(0 to ProductIntelResult(0, ProductIntelProduct(brand = "Farm"), fuzzyRpn = "RPN-9"))

        val results = orders.orders!!.toScanResultsList(lookup)

        val first = results[0]
        assertEquals("Target", first.merchantName()!!.value)
        assertEquals(12.5F, first.total()!!.value)
        assertEquals(11.0F, first.subtotal()!!.value)
        assertEquals(listOf("spring"), first.qualified()!!.map { it.slug() })
        assertEquals("Milk", first.products()!!.single().description()!!.value)
        assertEquals("Farm", first.products()!!.single().brand())
        // Fields without accessors are read from the Gson tree of the ScanResults.
        val tree = SerializationUtils.gson.toJsonTree(first).asJsonObject
        assertEquals("Delivered", tree.getAsJsonArray("shipments")[0].asJsonObject["status"].asString)
        // Coupon type "sc" maps to STORE.
        assertEquals("STORE", tree.getAsJsonArray("coupons")[0].asJsonObject["type"].asString)
        val payment = tree.getAsJsonArray("paymentMethods")[0].asJsonObject
        assertEquals("Visa", payment["method"].asJsonObject["value"].asString)
        assertTrue(first.receiptDateTime() != null)
        // the second order has no product number: the lookup's fuzzy number stands in for it
        assertEquals("RPN-9", results[1].products()!!.single().productNumber()!!.value)

        val context = RuntimeEnvironment.getApplication()
        // The date "03/14/2024", which is month first, is sent as "14-03-2024", which is day
        // first.
        val params = first.buildParams(context, "US", "session-1", true)
        assertEquals("14-03-2024", params["e_receipt[purchased_date]"])
        assertEquals("session-1", params["e_receipt[alp_session_id]"])
        // shipment products replace the top-level products, sub-products nest under their parent
        assertEquals("2", params["e_receipt[product_count]"])
        assertEquals("Bread", params["products[0][e_receipt_short_description]"])
        assertEquals("0001", params["products[0][subproducts][0][upc]"])
        // relatedProductIndexes [0,1] are joined with a comma. The reward 2.5 is sent as "2.5".
        assertEquals("0,1", params["qualified_promotions[0][qualifications][0]"])
        assertEquals("2.5", params["qualified_promotions[0][total_reward_value]"])
        // The boolean ereceiptAuthenticated is sent as "1" or "0".
        assertEquals("1", params["e_receipt[authenticated]"])
        assertEquals("12.5", params["e_receipt[total]"])
        assertEquals(first.blinkReceiptId(), params["e_receipt[blink_receipt_id]"])

        // With an empty session id, the session key is left out entirely. With no promotions, no
        // promotion keys are written.
        val second = results[1].buildParams(context, "US", "", false)
        assertFalse(second.containsKey("e_receipt[alp_session_id]"))
        assertEquals("0", second["e_receipt[authenticated]"])
        assertEquals("Eggs", second["products[0][e_receipt_short_description]"])
        assertNull(second["qualified_promotions[0][slug]"])
    }

    @Test
    fun weighedItemsAndCouponCodesFollowTheirRules() {
        // Quantity 1.5 is fractional and marks the search as weighed. Quantity 2.0 does not.
        val searches = SerializationUtils.gson.fromJson(ordersJson, Orders::class.java)
            .orders!!.flatMap { it.products!!.toLookupSearches() }
        assertEquals(listOf(true, false), searches.map { it.hasWeight })
        // "MC" maps to MFGR, "sc" maps to STORE, and a missing type maps to UNKNOWN.
        val coupons = listOf("MC", "sc", null).map {
            com.microblink.linking.internal.OrderCoupon(type = it).toCoupon().type
        }
        assertEquals(listOf(CouponType.MFGR, CouponType.STORE, CouponType.UNKNOWN), coupons)
    }

    @Test
    fun aProductWithNoLookupResultKeepsItsOwnProbabilityAndSensitiveFlag() {
        // With an empty lookup map, the product keeps its own probability of 0.5 and its sensitive
        // flag.
        val product = SerializationUtils.gson.toJsonTree(
            OrderProduct(probability = 0.5F, sensitive = true).toProduct(0, emptyMap())
        ).asJsonObject
        assertEquals(0.5, product["probability"].asDouble, 0.0)
        assertTrue(product["sensitive"].asBoolean)
    }

    @Test
    fun retailerIdsKnowOnlyTheirRetailers() {
        assertEquals(Retailer.TARGET, RetailerIds.toRetailerType(RetailerIds.TARGET))
        // checkIfKnown returns UNKNOWN_RETAILER for an unknown id, while toRetailerType throws
        // AccountLinkingException with code 1052.
        assertEquals(RetailerIds.UNKNOWN_RETAILER, RetailerIds.checkIfKnown(424242))
        try {
            RetailerIds.toRetailerType(424242)
            fail()
        } catch (e: AccountLinkingException) {
            assertEquals(1052, e.code)
        }
    }
}
