// Stand-in for the maker's security library (com.microblink.security.CryptoState): the key sets.
package com.microblink.security

enum class CryptoState { ACCOUNT_LINKING, ACCOUNT_LINKING_STORAGE }
