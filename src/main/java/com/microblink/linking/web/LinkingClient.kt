/*
 * Contract for sending parameter maps and log messages, each returning a nullable string.
 */
package com.microblink.linking.web

internal interface LinkingClient {

    suspend fun sendParameters(parameters: Map<String, String>): String?

    suspend fun sendLogMessage(data: LogMessage): String?
}
