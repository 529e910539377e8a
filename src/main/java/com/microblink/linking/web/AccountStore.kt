/*
 * Keeps linked retailer accounts as JSON in shared preferences, one entry per retailer, keyed by
 * the retailer's numeric id as a string. The preferences load once on the IO dispatcher when the
 * store is built, and every operation awaits that load first. Entries that fail to parse, or whose
 * key is not a number, are logged and deleted when read. Public methods report their outcome by
 * reading the store again.
 */
package com.microblink.linking.web

import android.content.Context
import android.content.SharedPreferences
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.Account
import com.microblink.linking.RetailerIds
import com.microblink.linking.retailer.Retailer
import com.microblink.linking.internal.Identity
import com.microblink.linking.internal.IdentityType
import com.microblink.logcat.LogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class AccountStore(context: Context, coroutineScope: CoroutineScope, private val events: LogEvent) {

    /**
     * Starts loading at construction. If the load fails, every await rethrows, and each method
     * catches and logs that error.
     */
    private val prefs: Deferred<SharedPreferences> =
        coroutineScope.async(Dispatchers.IO) { ProfilesStorageLoader(context).loadProfilePrefs(this) }

    /**
     * Returns true only if the retailer's account can be read back after the write.
     */
    suspend fun saveAccount(account: Account, type: IdentityType): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                SerializationUtils.gson
                    .toJson(account.toIdentity(type))
                    ?.let {
                        prefs.await().edit().run {
                            remove(account.retailerId.toString())
                            putString(account.retailerId.toString(), it)
                            commit()
                        }
                    }
            } catch (e: Throwable) {
                // An IllegalStateException drops the retailer's entry, so the read-back check then
                // returns false.
                if (e is IllegalStateException) {
                    removeAccount(RetailerIds.toRetailerType(account.retailerId))
                }
                events.exception { e }
            }
            getAccount(RetailerIds.toRetailerType(account.retailerId))?.run { true } ?: false
        }
    }

    // Removes the stored account of the retailer, then reports whether none is left.
    suspend fun removeAccount(retailer: Retailer): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                getAccount(retailer)?.let {
                    removeAccount(retailer.id().toString())
                }
            } catch (e: Throwable) {
                events.exception { e }
            }
            getAccount(retailer) == null
        }
    }

    /**
     * Returns null only when listing the keys fails. A bad entry is deleted and left out of the
     * list.
     */
    suspend fun getAccounts(): List<Account>? {
        return withContext(Dispatchers.IO) {
            try {
                prefs.await().all?.keys
                    ?.mapNotNull {
                        try {
                            getAccount(RetailerIds.toRetailerType(it.toInt()))
                        } catch (e: Throwable) {
                            events.exception { e }
                            removeAccount(it)
                            null
                        }
                    }
            } catch (e: Throwable) {
                events.exception { e }
                null
            }
        }
    }

    suspend fun removeAllAccounts(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                getAccounts()?.forEach {
                    removeAccount(RetailerIds.toRetailerType(it.retailerId))
                }
                // Lists again after deleting, so the result reflects what is left rather than each
                // removal's outcome.
                getAccounts()?.run {
                    isEmpty()
                } ?: true
            } catch (e: Throwable) {
                events.exception { e }
                false
            }
        }
    }

    suspend fun getAccount(retailer: Retailer): Account? {
        return withContext(Dispatchers.IO) {
            try {
                // A missing key gives null without changing the store.
                prefs.await().getString(retailer.id().toString(), null)?.run {
                    SerializationUtils.gson.fromJson(
                        this,
                        Identity::class.java
                    ).toAccount()
                }
            } catch (e: Throwable) {
                events.exception { e }
                removeAccount(retailer.id().toString())
                null
            }
        }
    }

    /**
     * Commits synchronously and ignores commit's boolean, so only a thrown error makes the result
     * a failure.
     */
    private suspend fun removeAccount(key: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            runCatching<Unit> {
                prefs.await().edit().run {
                    remove(key)
                    commit()
                }
            }.onFailure { events.exception { it } }
        }
    }

}
