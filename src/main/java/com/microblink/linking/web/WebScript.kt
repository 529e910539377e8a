/*
 * Immutable holder for one script as a string, compared by value.
 */
package com.microblink.linking.web

internal data class WebScript(val script: String)
