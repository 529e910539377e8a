// Stand-in for the maker's security library (com.microblink.security.CryptoStateManager): hidden
// resources stay hidden, so decrypt decodes nothing and hands the bytes on as UTF-8 text.
package com.microblink.security

object CryptoStateManager {

    class Crypto internal constructor() {
        fun decrypt(state: CryptoState, bytes: ByteArray): String? = String(bytes, Charsets.UTF_8)
    }

    private val crypto = Crypto()

    fun crypto(): Crypto = crypto
}
