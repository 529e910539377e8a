/*
 * Decrypts strings or whole okio sources with the shared crypto state in account-linking mode, and
 * either call can yield null.
 */
package com.microblink.linking.web

import com.microblink.security.CryptoState
import com.microblink.security.CryptoStateManager
import okio.Source
import okio.buffer

fun String.decryptString(): String? {
    val crypto = CryptoStateManager.crypto()
    // The bytes passed in are the UTF-8 encoding of the receiver.
    return crypto.decrypt(CryptoState.ACCOUNT_LINKING, toByteArray())
}

fun Source.decryptSource(): String? {
    val crypto = CryptoStateManager.crypto()
    // Reads the whole source into memory, consumes and closes it.
    val content = buffer().use { it.readByteArray() }
    return crypto.decrypt(CryptoState.ACCOUNT_LINKING, content)
}
