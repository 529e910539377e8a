/*
 * Lists every known retailer as an enum entry holding its RetailerIds id, display name, website
 * and two-letter country code, each private value reached through an accessor. The entries only
 * carry data. id, retailerId and trackingId all derive from the same number, and all() exposes the
 * entries in declaration order. No entry here passes a fallback, so fallback is null for each of
 * them.
 */
package com.microblink.linking.retailer

import com.microblink.linking.RetailerIds

/**
 * One entry per RetailerIds constant: the id the scripts and stores key on, the retailer's name and
 * website (whose cookies are cleared on unlink), and the country its sessions default to. A retailer
 * with a fallback uses the fallback's configuration entry.
 */
enum class Retailer(
    val id: Int,
    private val displayName: String,
    private val website: String,
    private val country: String,
    val fallback: Retailer? = null
) {
    /**
     * Declaration order is the order all() returns and sets each entry's ordinal, so inserting an
     * entry shifts every later one.
     */
    WALMART_CA(RetailerIds.WALMART_CA, "Walmart Canada", "https://www.walmart.ca", "CA"),
    SEAMLESS(RetailerIds.SEAMLESS, "Seamless", "https://www.seamless.com", "US"),
    /**
     * Retailer.TARGET.id equals RetailerIds.TARGET, the id the example builds its Account with.
     */
    TARGET(RetailerIds.TARGET, "Target", "https://www.target.com", "US"),
    COSTCO(RetailerIds.COSTCO, "Costco", "https://www.costco.com", "US"),
    KROGER(RetailerIds.KROGER, "Kroger", "https://www.kroger.com", "US"),
    SAFEWAY(RetailerIds.SAFEWAY, "Safeway", "https://www.safeway.com", "US"),
    ACME_MARKETS(RetailerIds.ACME_MARKETS, "ACME Markets", "https://www.acmemarkets.com", "US"),
    ALBERTSONS(RetailerIds.ALBERTSONS, "Albertsons", "https://www.albertsons.com", "US"),
    JEWEL_OSCO(RetailerIds.JEWEL_OSCO, "Jewel-Osco", "https://www.jewelosco.com", "US"),
    FOOD_4_LESS(RetailerIds.FOOD_4_LESS, "Food 4 Less", "https://www.food4less.com", "US"),
    HARRIS_TEETER(RetailerIds.HARRIS_TEETER, "Harris Teeter", "https://www.harristeeter.com", "US"),
    RALPHS(RetailerIds.RALPHS, "Ralphs", "https://www.ralphs.com", "US"),
    FRED_MEYER(RetailerIds.FRED_MEYER, "Fred Meyer", "https://www.fredmeyer.com", "US"),
    VONS(RetailerIds.VONS, "Vons", "https://www.vons.com", "US"),
    PUBLIX(RetailerIds.PUBLIX, "Publix", "https://www.publix.com", "US"),
    WALGREENS(RetailerIds.WALGREENS, "Walgreens", "https://www.walgreens.com", "US"),
    /**
     * Some retailers appear once per country as separate entries, each with its own id and country
     * code.
     */
    WALMART(RetailerIds.WALMART, "Walmart", "https://www.walmart.com", "US"),
    WEGMANS(RetailerIds.WEGMANS, "Wegmans", "https://www.wegmans.com", "US"),
    INSTACART(RetailerIds.INSTACART, "Instacart", "https://www.instacart.com", "US"),
    STARBUCKS(RetailerIds.STARBUCKS, "Starbucks", "https://www.starbucks.com", "US"),
    COLES(RetailerIds.COLES, "Coles", "https://www.coles.com.au", "AU"),
    SHIPT(RetailerIds.SHIPT, "Shipt", "https://www.shipt.com", "US"),
    CVS(RetailerIds.CVS, "CVS", "https://www.cvs.com", "US"),
    HOME_DEPOT(RetailerIds.HOME_DEPOT, "The Home Depot", "https://www.homedepot.com", "US"),
    LOWES(RetailerIds.LOWES, "Lowe's", "https://www.lowes.com", "US"),
    MEIJER(RetailerIds.MEIJER, "Meijer", "https://www.meijer.com", "US"),
    SHOPRITE(RetailerIds.SHOPRITE, "ShopRite", "https://www.shoprite.com", "US"),
    SEPHORA(RetailerIds.SEPHORA, "Sephora", "https://www.sephora.com", "US"),
    BESTBUY(RetailerIds.BESTBUY, "Best Buy", "https://www.bestbuy.com", "US"),
    CHEWY(RetailerIds.CHEWY, "Chewy", "https://www.chewy.com", "US"),
    GRUBHUB(RetailerIds.GRUBHUB, "Grubhub", "https://www.grubhub.com", "US"),
    DOLLAR_GENERAL(RetailerIds.DOLLAR_GENERAL, "Dollar General", "https://www.dollargeneral.com", "US"),
    DOLLAR_TREE(RetailerIds.DOLLAR_TREE, "Dollar Tree", "https://www.dollartree.com", "US"),
    SAMS_CLUB(RetailerIds.SAMS_CLUB, "Sam's Club", "https://www.samsclub.com", "US"),
    FOOD_LION(RetailerIds.FOOD_LION, "Food Lion", "https://www.foodlion.com", "US"),
    FAMILY_DOLLAR(RetailerIds.FAMILY_DOLLAR, "Family Dollar", "https://www.familydollar.com", "US"),
    DOMINOS_PIZZA(RetailerIds.DOMINOS_PIZZA, "Domino's Pizza", "https://www.dominos.com", "US"),
    TACO_BELL(RetailerIds.TACO_BELL, "Taco Bell", "https://www.tacobell.com", "US"),
    DOOR_DASH(RetailerIds.DOOR_DASH, "DoorDash", "https://www.doordash.com", "US"),
    BJS_WHOLESALE(RetailerIds.BJS_WHOLESALE, "BJ's Wholesale Club", "https://www.bjs.com", "US"),
    DICKS_SPORTING_GOODS(RetailerIds.DICKS_SPORTING_GOODS, "Dick's Sporting Goods", "https://www.dickssportinggoods.com", "US"),
    /**
     * The _BETA entries are separate retailers, each with its own id, website and country: US, GB,
     * CA, AU, ES, DE and FR.
     */
    AMAZON_BETA(RetailerIds.AMAZON_BETA, "Amazon", "https://www.amazon.com", "US"),
    AMAZON_UK_BETA(RetailerIds.AMAZON_UK_BETA, "Amazon UK", "https://www.amazon.co.uk", "GB"),
    AMAZON_CA_BETA(RetailerIds.AMAZON_CA_BETA, "Amazon Canada", "https://www.amazon.ca", "CA"),
    AMAZON_AU_BETA(RetailerIds.AMAZON_AU_BETA, "Amazon Australia", "https://www.amazon.com.au", "AU"),
    AMAZON_ES_BETA(RetailerIds.AMAZON_ES_BETA, "Amazon Spain", "https://www.amazon.es", "ES"),
    AMAZON_DE_BETA(RetailerIds.AMAZON_DE_BETA, "Amazon Germany", "https://www.amazon.de", "DE"),
    AMAZON_FR_BETA(RetailerIds.AMAZON_FR_BETA, "Amazon France", "https://www.amazon.fr", "FR"),
    UBER_EATS(RetailerIds.UBER_EATS, "Uber Eats", "https://www.ubereats.com", "US"),
    GAP(RetailerIds.GAP, "Gap", "https://www.gap.com", "US"),
    SPROUTS(RetailerIds.SPROUTS, "Sprouts Farmers Market", "https://www.sprouts.com", "US"),
    ULTA(RetailerIds.ULTA, "Ulta Beauty", "https://www.ulta.com", "US"),
    POSTMATES(RetailerIds.POSTMATES, "Postmates", "https://www.postmates.com", "US"),
    COSTCO_CA(RetailerIds.COSTCO_CA, "Costco Canada", "https://www.costco.ca", "CA"),
    ASDA(RetailerIds.ASDA, "Asda", "https://www.asda.com", "GB"),
    SAINSBURY_UK(RetailerIds.SAINSBURY_UK, "Sainsbury's", "https://www.sainsburys.co.uk", "GB"),
    /**
     * Here the constant name and the display name from retailerName() are spelled differently, so
     * lookups by name() must use the constant as written.
     */
    TESTCO(RetailerIds.TESTCO, "Tesco", "https://www.tesco.com", "GB"),
    CARREFOUR_ES(RetailerIds.CARREFOUR_ES, "Carrefour Spain", "https://www.carrefour.es", "ES"),
    /**
     * The _ES, _UK and plain entries of this retailer differ by host and country: ES, GB and US.
     */
    SHEIN_ES(RetailerIds.SHEIN_ES, "Shein Spain", "https://es.shein.com", "ES"),
    PCEXPRESS(RetailerIds.PCEXPRESS, "PC Express", "https://www.pcexpress.ca", "CA"),
    TEMU(RetailerIds.TEMU, "Temu", "https://www.temu.com", "US"),
    SHEIN_UK(RetailerIds.SHEIN_UK, "Shein UK", "https://www.shein.co.uk", "GB"),
    ALI_EXPRESS(RetailerIds.ALI_EXPRESS, "AliExpress", "https://www.aliexpress.com", "US"),
    /**
     * This website shares its host with UBER_EATS and differs only by a path segment, so url() is
     * not always a bare host.
     */
    UBER_EATS_UK(RetailerIds.UBER_EATS_UK, "Uber Eats UK", "https://www.ubereats.com/gb", "GB"),
    SHEIN(RetailerIds.SHEIN, "Shein", "https://us.shein.com", "US"),
    WOOLWORTHS(RetailerIds.WOOLWORTHS, "Woolworths", "https://www.woolworths.com.au", "AU");

    /**
     * retailerId, id() and retailerId() are three names for the same stored id.
     */
    val retailerId: Int get() = id

    fun id(): Int = id

    fun retailerId(): Int = id

    /**
     * Returns the website string unchanged, scheme included.
     */
    fun url(): String = website

    /**
     * Always one of US, CA, GB, AU, ES, DE or FR for the entries listed.
     */
    fun countryCode(): String = country

    /**
     * The id in decimal, so an id of 42 gives "42".
     */
    fun trackingId(): String = id.toString()

    /**
     * The display name, with spaces and punctuation, unlike the constant name.
     */
    fun retailerName(): String = displayName

    companion object {
        @JvmStatic
        fun all(): List<Retailer> = entries
    }
}
