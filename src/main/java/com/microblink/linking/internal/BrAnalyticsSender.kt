/*
 * Parses a JSON analytics payload into a log entry tagged with the configuration's uuid and passes
 * it to the client's analytics listener, all inside a suspend action that takes a CoroutineScope.
 * A failure in parsing or reporting does not propagate; it is logged and sent to the track
 * service.
 */
package com.microblink.linking.internal

import com.google.gson.JsonObject
import com.microblink.core.internal.SerializationUtils
import com.microblink.digital.analytics.Track
import com.microblink.linking.web.messageJson
import com.microblink.linking.web.parseLogEntry
import com.microblink.logcat.LogcatManager
import kotlinx.coroutines.CoroutineScope

internal class BrAnalyticsSender(private val payload: String?, private val client: LinkingWebViewClient) : suspend (CoroutineScope) -> Unit {
    @Suppress("TooGenericExceptionCaught")
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A null payload skips reporting, and no track event is sent.
            payload?.let {
                val json = SerializationUtils.gson.fromJson(
                    it,
                    JsonObject::class.java,
                )
                val logEntry = json.parseLogEntry(client.configuration.uuid)
                client.analyticsListener.report(logEntry)
            }
        } catch(ex: Throwable) {
            LogcatManager.event().exception { ex }
            client.trackService.send(
                Track("brAnalytics Failed", ex.message.messageJson()),
            )
        }
    }
}
