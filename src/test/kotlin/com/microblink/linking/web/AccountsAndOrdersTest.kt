/*
 * Tests for LinkedAccountManager and DefaultOrderRepository. Accounts are saved as Identity JSON
 * in the profile prefs, and the test checks that they read back, that unreadable entries are
 * dropped, and that they can be unlinked one at a time or all at once together with their cookies.
 * Conversion between Account and Identity is checked for each IdentityType, including the cases
 * that throw. The order history is checked for duplicate removal, newest-first order and read-only
 * lookup.
 */
package com.microblink.linking.web

import android.webkit.CookieManager
import com.microblink.core.internal.SerializationUtils.gson
import com.microblink.core.internal.WebCookiesManager
import com.microblink.core.internal.WebStorageManager
import com.microblink.linking.Account
import com.microblink.linking.Credentials
import com.microblink.linking.internal.Identity
import com.microblink.linking.internal.IdentityType
import com.microblink.linking.internal.Order
import com.microblink.linking.retailer.Retailer
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountsAndOrdersTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the rest of the scope that the
     * manager and the prefs loader share.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cookies = CookieManager.getInstance()

    @Test
    fun accountsAreSavedReadBackAndUnlinked() = runBlocking {
        // The manager handles the stored accounts, the WebView cookies and the web storage.
        val manager = LinkedAccountManager(app, scope, WebCookiesManager.get(app, LogcatManager.event()), WebStorageManager())
        val target = Account(Retailer.TARGET.id, Credentials.Password("ann", "secret"))
        val walmart = Account(Retailer.WALMART.id, Credentials.Password("bob", "pw"))
        assertTrue(manager.saveAccount(target, IdentityType.HOST))
        assertTrue(manager.saveAccount(walmart, IdentityType.HOST))
        assertEquals(setOf(target, walmart), manager.getAccounts().toSet())
        assertEquals(walmart, manager.getAccount(Retailer.WALMART))

        // an entry that cannot be read is dropped from the store, not thrown
        val prefs = ProfilesStorageLoader(app).loadProfilePrefs(scope)
        // "{bad" is not valid JSON and the "x" entry is not a valid account. Reading the accounts
        // should remove both and still return the two saved accounts.
        prefs.edit().putString(Retailer.COSTCO.id.toString(), "{bad").putString("x", "{}").commit()
        assertEquals(2, manager.getAccounts().size)
        assertEquals(setOf("1", Retailer.WALMART.id.toString()), prefs.all.keys)

        // Cookies are set for both retailers so the test can show that clearing Target's session
        // removes only Target's cookie.
        cookies.setCookie("https://www.target.com", "sid=t")
        cookies.setCookie("https://www.walmart.com", "sid=w")
        // Clearing the session removes the stored Target account along with its cookie. The
        // Walmart account and cookie stay.
        assertTrue(manager.clearSession(Retailer.TARGET, emptySet(), null, true))
        assertNull(manager.getAccount(Retailer.TARGET))
        assertEquals(listOf(walmart), manager.getAccounts())
        assertTrue("sid=t" !in cookies.getCookie("https://www.target.com").orEmpty())
        assertEquals("sid=w", cookies.getCookie("https://www.walmart.com"))

        // unlinkAll removes every remaining account and the Walmart cookie.
        assertTrue(manager.unlinkAll())
        assertEquals(emptyList<Account>(), manager.getAccounts())
        assertTrue(cookies.getCookie("https://www.walmart.com").isNullOrEmpty())
    }

    @Test
    fun identitiesConvertByType() {
        val password = Account(Retailer.TARGET.id, Credentials.Password("ann", "secret"))
        // A HOST identity survives the JSON round trip, and turning it back into an Account gives
        // the original password credentials.
        val stored = gson.fromJson(gson.toJson(password.toIdentity(IdentityType.HOST)), Identity::class.java)
        assertEquals(IdentityType.HOST, stored.type)
        assertEquals(password, stored.toAccount())
        // With a null type the password is kept. A WEB identity gives an empty password, and NONE
        // gives Credentials.None.
        assertEquals(password, Identity(1, null, "ann", "secret").toAccount())
        assertEquals(Credentials.Password("ann", ""), Identity(1, IdentityType.WEB, "ann", "secret").toAccount().credentials)
        assertEquals(Credentials.None, Identity(1, IdentityType.NONE).toAccount().credentials)
        // An account with Credentials.None becomes a NONE identity even when HOST is requested.
        assertEquals(Identity(1, IdentityType.NONE), Account(1, Credentials.None).toIdentity(IdentityType.HOST))
        // A password account cannot be stored as NONE. A null-type identity without a password, or
        // a HOST identity with an empty username, cannot become an Account.
        assertThrows(IllegalStateException::class.java) { password.toIdentity(IdentityType.NONE) }
        assertThrows(IllegalStateException::class.java) { Identity(1, null, "ann").toAccount() }
        assertThrows(IllegalStateException::class.java) { Identity(1, IdentityType.HOST, "", "pw").toAccount() }
    }

    /**
     * Builds an Order whose cacheObject holds its identifier, its order number and, when given, a
     * date. When the date is null it is left out of the map.
     */
    private fun order(id: String, number: String, date: String?) =
        Order(cacheIdentifier = id, cacheObject = listOfNotNull("cacheIdentifier" to id, "orderNumber" to number, date?.let { "date" to it }).toMap())

    @Test
    fun ordersAreKeptOnceNewestFirstAndHasOrderOnlyReadsThem() = runBlocking {
        val repository: OrderRepository = DefaultOrderRepository(app)
        repository.saveOrder(Retailer.TARGET, order("n", "0", null))
        repository.saveOrder(Retailer.TARGET, order("a", "1", "01/05/2024"))
        repository.saveOrder(Retailer.TARGET, order("b", "2", "03/01/2024"))
        repository.saveOrder(Retailer.TARGET, order("c", "1", "04/01/2024")) // same order number as a
        repository.saveOrder(Retailer.TARGET, order("b", "3", "05/01/2024")) // same cache identifier as b
        repository.saveOrder(Retailer.WALMART, order("w", "9", "01/01/2023"))
        assertEquals(listOf("b", "a", "n"), repository.getOrders(Retailer.TARGET)?.map { it.cacheIdentifier })
        // The reference is the cache identifier of the first order, the newest one.
        assertEquals("b", repository.getOrderReference(Retailer.TARGET))

        // hasOrder only reads the history
        assertTrue(repository.hasOrder(Retailer.TARGET))
        assertEquals(listOf("b", "a", "n"), repository.getOrders(Retailer.TARGET)?.map { it.cacheIdentifier })
        assertFalse(repository.hasOrder(Retailer.COSTCO))
        assertEquals(listOf("w"), repository.getOrders(Retailer.WALMART)?.map { it.cacheIdentifier })
    }
}
