/*
 * Pairs a script body with the configuration it belongs to.
 */
package com.microblink.linking.web

internal data class CoreScript(
    val configuration: Configuration,
    val script: String,
)
