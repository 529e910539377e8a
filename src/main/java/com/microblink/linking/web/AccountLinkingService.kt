package com.microblink.linking.web

import com.microblink.linking.Account
import com.microblink.linking.internal.IdentityType
import com.microblink.linking.retailer.Retailer

/**
 * The linked accounts of the user: stored, read back and cleared with the retailer's web session.
 */
interface AccountLinkingService {

    suspend fun saveAccount(account: Account, type: IdentityType): Boolean

    suspend fun getAccounts(): List<Account>

    /**
     * Looked up by retailer; null means no account is stored for it.
     */
    suspend fun getAccount(type: Retailer): Account?

    suspend fun unlinkAll(): Boolean

    /**
     * Clears the web session of one retailer; the result reports whether clearing succeeded.
     */
    suspend fun clearSession(
        type: Retailer,
        urlsToSkip: Set<String>,
        additionalCookies: List<Pair<String, String>>?,
        clearWebStorage: Boolean,
    ): Boolean
}
