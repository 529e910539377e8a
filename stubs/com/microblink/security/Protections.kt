// Stand-in for the maker's security library (com.microblink.security.Protections): the product
// intelligence licence check stays refused, whatever the key.
package com.microblink.security

import android.content.Context

object Protections {

    fun checkProductIntel(context: Context, key: String?): Boolean = false
}
