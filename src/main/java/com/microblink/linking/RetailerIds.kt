/*
 * Holds Int retailer id constants and resolves an id by scanning Retailer.all(). checkIfKnown
 * returns the id when some entry's id() matches, else UNKNOWN_RETAILER. toRetailerType calls
 * checkIfKnown first, then scans again to return the matching Retailer. It throws
 * AccountLinkingException with UNSUPPORTED_RETAILER on a miss.
 */
package com.microblink.linking

import com.microblink.linking.retailer.Retailer

/**
 * A constant listed here isn't necessarily supported; checkIfKnown and toRetailerType accept only
 * ids that some Retailer.all() entry reports.
 */
object RetailerIds {

    /**
     * Each const val is inlined into callers at compile time, so code compiled against an old
     * value keeps it until it is recompiled.
     */
    const val WALMART_CA: Int = 5849
    const val SEAMLESS: Int = 10068
    const val TARGET: Int = 1
    const val COSTCO: Int = 2
    const val KROGER: Int = 6
    const val SAFEWAY: Int = 8

    const val ACME_MARKETS: Int = 17
    const val ALBERTSONS: Int = 20
    const val JEWEL_OSCO: Int = 23
    const val FOOD_4_LESS: Int = 31
    const val HARRIS_TEETER: Int = 33
    const val RALPHS: Int = 40
    const val FRED_MEYER: Int = 53
    const val VONS: Int = 63

    const val PUBLIX: Int = 7
    const val WALGREENS: Int = 10
    const val WALMART: Int = 11
    const val WEGMANS: Int = 52

    const val INSTACART: Int = 8652

    const val STARBUCKS: Int = 6677

    const val COLES: Int = 7610
    const val SHIPT: Int = 9016
    const val CVS: Int = 3
    const val HOME_DEPOT: Int = 15
    const val LOWES: Int = 16

    const val MEIJER: Int = 19
    const val SHOPRITE: Int = 22
    const val SEPHORA: Int = 171

    const val BESTBUY: Int = 177

    const val CHEWY: Int = 9947

    const val GRUBHUB: Int = 10208
    const val DOLLAR_GENERAL: Int = 4
    const val DOLLAR_TREE: Int = 5
    const val SAMS_CLUB: Int = 9
    const val FOOD_LION: Int = 142
    const val FAMILY_DOLLAR: Int = 165
    const val DOMINOS_PIZZA: Int = 8366
    const val TACO_BELL: Int = 8598
    const val DOOR_DASH: Int = 10241
    const val BJS_WHOLESALE: Int = 45
    const val DICKS_SPORTING_GOODS: Int = 6162
    const val AMAZON_BETA: Int = 8643
    const val AMAZON_UK_BETA: Int = 10078
    const val AMAZON_CA_BETA: Int = 12099
    const val AMAZON_AU_BETA: Int = 12948
    const val AMAZON_ES_BETA: Int = 12686
    const val AMAZON_DE_BETA: Int = 12687
    const val AMAZON_FR_BETA: Int = 12688
    const val UBER_EATS: Int = 9137
    const val GAP: Int = 6457
    const val SPROUTS: Int = 54

    const val ULTA: Int = 8662
    const val POSTMATES: Int = 19671
    const val COSTCO_CA: Int = 5718
    const val ASDA: Int = 6036
    const val SAINSBURY_UK: Int = 6048
    const val TESTCO: Int = 6051
    const val CARREFOUR_ES: Int = 6059

    const val SHEIN_ES = 12691
    const val PCEXPRESS = 12749
    const val TEMU = 12819
    const val SHEIN_UK = 12848
    const val ALI_EXPRESS = 12849
    const val UBER_EATS_UK = 12850
    const val SHEIN = 12882

    const val WOOLWORTHS = 8646

    /**
     * Sentinel that checkIfKnown returns when no Retailer reports the given id.
     */
    const val UNKNOWN_RETAILER = -1

    @JvmStatic
    fun checkIfKnown(id: Int): Int {
        // This is a linear scan that stops at the first entry whose id() equals id, so a hit
        // returns the input unchanged. For example, 7 returns 7 when some entry reports 7. An
        // empty list yields UNKNOWN_RETAILER, and an entry reporting -1 gives a result that can't
        // be told from a miss.
        return Retailer.all().find { it.id() == id }?.id() ?:  UNKNOWN_RETAILER
    }

    @JvmStatic
    @Throws(AccountLinkingException::class)
    fun toRetailerType(id: Int): Retailer {
        // If checkIfKnown returns -1, this branch throws, so any entry whose id() is -1 is
        // rejected here too.
        if (checkIfKnown(id) == UNKNOWN_RETAILER) {
            throw AccountLinkingException(AccountLinkingCodes.UNSUPPORTED_RETAILER, "This retailer($id) is not currently supported")
        } else {
            // The second scan fetches the Retailer object itself. Its fallback throw fires only if
            // this call to Retailer.all() lacks the match the first call found.
            return Retailer.all().find { it.id() == id } ?: throw AccountLinkingException(AccountLinkingCodes.UNSUPPORTED_RETAILER, "This retailer($id) is not currently supported")
        }
    }
}
