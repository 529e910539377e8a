/*
 * Implements the account linking service by handing account storage to the store and, when
 * unlinking, also clearing web view cookies and optionally web storage. The store removal always
 * runs first, and its result is what callers get back, whatever happens during cleanup.
 */
package com.microblink.linking.web

import android.content.Context
import com.microblink.core.internal.WebCookiesManager
import com.microblink.core.internal.WebStorageManager
import com.microblink.linking.Account
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.IdentityType
import com.microblink.logcat.LogEvent
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * When no store is passed, one is built from the same context, scope and event logger.
 */
class LinkedAccountManager(
    private val applicationContext: Context,
    private val coroutineScope: CoroutineScope,
    private val webCookiesManager: WebCookiesManager.Cookie,
    private val webStorageManager: WebStorageManager,
    private val events: LogEvent = LogEvent.NONE,
    private val accountStore : AccountStore = AccountStore(applicationContext, coroutineScope, events)
) : AccountLinkingService {

    override suspend fun saveAccount(account: Account, type: IdentityType): Boolean {
        return accountStore.saveAccount(account, type)
    }

    override suspend fun getAccounts(): List<Account> {
        // A null result from the store becomes an empty list, so callers never receive null.
        return accountStore.getAccounts().orEmpty()
    }

    override suspend fun getAccount(type: Retailer): Account? {
        return accountStore.getAccount(type)
    }

    override suspend fun unlinkAll(): Boolean {
        val res = accountStore.removeAllAccounts()
        // Cookie cleanup failures are only logged; the store result is returned either way.
        try {
            // Only the first value emitted by the removal flow is awaited, and flush runs only
            // when that value is true.
            if (webCookiesManager.removeAll().first()) {
                webCookiesManager.flush()
            }
        } catch (e: Throwable) {
            LogcatManager.event().debug { "unlink web view cookie failure $e" }
        }

        return res
    }

    override suspend fun clearSession(
        type: Retailer,
        urlsToSkip: Set<String>,
        additionalCookies: List<Pair<String, String>>?,
        clearWebStorage: Boolean,
    ): Boolean {
        val response = accountStore.removeAccount(type)
        // Cookie and web storage cleanup failures are only logged; the store result is returned either way.
        try {
            // Only cookies for this retailer's url are targeted, together with the skip set and
            // extra pairs, and flush again depends on the first emitted value.
            if (webCookiesManager.remove(type.url(), urlsToSkip, additionalCookies).first()) {
                webCookiesManager.flush()
            }
            // Web storage is cleared only when asked, and only after the cookie step; if that step
            // throws, web storage is left as it was.
            if(clearWebStorage) webStorageManager.removeAll()
        } catch (e: Throwable) {
            LogcatManager.event().debug { "unlink web view cookie failure $e" }
        }
        return response
    }
}
