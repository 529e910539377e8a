/*
 * Opens the Profiles shared preferences from secure storage under the account-linking crypto
 * state, resolving them against the application context instead of the context it was given.
 */
package com.microblink.linking.web

import android.content.Context
import android.content.SharedPreferences
import com.microblink.security.CryptoState
import com.microblink.security.SecureStorageManager
import kotlinx.coroutines.CoroutineScope

internal class ProfilesStorageLoader(
    private val context: Context
) {

    suspend fun loadProfilePrefs(scope: CoroutineScope): SharedPreferences {
        return SecureStorageManager.storage(CryptoState.ACCOUNT_LINKING_STORAGE)
            .storage(context.applicationContext, "Profiles")
    }
}
