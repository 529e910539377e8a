/*
 * Lazily builds a message naming the configured retailer id, which is read from the client only
 * when invoked.
 */
package com.microblink.linking.internal

internal class AuthenticateRetailerMessage(private val client: LinkingWebViewClient) : () -> String {

    override fun invoke(): String = "authenticate user request checking account by retailer: ${client.configuration.retailer.id()}"
}
