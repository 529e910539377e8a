package com.microblink.linking.web

import com.microblink.core.ScanResults

/**
 * Receives the scan results, messages and parameters produced during linking.
 */
internal interface LinkingCallback {
    /**
     * Delivers the scan results along with the country code, session id and linking flag.
     */
    fun onScanResults(results: ScanResults, countryCode: String, sessionId: String, linking: Boolean)

    fun onParameters(parameters: Map<String, String>)

    fun onMessage(message: LogMessage)
}
