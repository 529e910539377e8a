/*
 * Lazily formats a log message embedding the WebLoadConfig's toString output each time it is
 * invoked.
 */
package com.microblink.linking.internal

import com.microblink.linking.web.WebLoadConfig

internal class LoadingUrlInfoMessage(private val info: WebLoadConfig) : () -> String {

    override operator fun invoke(): String = "loading url with info $info"
}
