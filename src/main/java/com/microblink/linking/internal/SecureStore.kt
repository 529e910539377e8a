/*
 * Hands out SharedPreferences by name. Encrypted stores are created with the SDK's storage token,
 * and plain ones come from Storage.get. The native library is loaded at construction so that
 * native token lookups can run.
 */
package com.microblink.linking.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import com.microblink.core.Storage
import com.microblink.core.internal.EncryptedSharedPreferences
import com.microblink.core.internal.SecureStorage

@Keep
internal class SecureStore(val sdk: Sdk) : SecureStorage {

    init { NativeLibraryLoader.loadNativeLibrary() }

    override fun storage(context: Context, name: String, encrypted: Boolean): SharedPreferences {
        return if (encrypted) {
            EncryptedSharedPreferences.create(context, name, sdk.storageToken())
        } else {
            Storage.get(context, name)
        }
    }
}
