// Stand-in for the maker's core library (com.microblink.core.internal.services.LicenseServiceImpl):
// the licence check. The licence server cannot be had, so every check is refused: no network call,
// no token, no id, whatever the licence holds.
package com.microblink.core.internal.services

import com.microblink.core.License

class LicenseServiceImpl {
    @Suppress("UNUSED_PARAMETER")
    fun checkLicense(license: License): LicenseCheckResponse = LicenseCheckResponse(false, null, null)
}

class LicenseCheckResponse(private val success: Boolean, private val token: String?, private val id: String?) {
    fun success(): Boolean = success
    fun token(): String? = token
    fun id(): String? = id
}
