/*
 * Parses the held URL into a WebLoadConfig when invoked; the nullable result comes straight from
 * parseWebLoadConfig.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.WebLoadConfig
import com.microblink.linking.web.parseWebLoadConfig

internal class CreateUrlInfoTask(private val url: String) {

    suspend operator fun invoke(): WebLoadConfig? = url.parseWebLoadConfig()
}
