/*
 * Creates an account-linking exception, reports it as a Track through a TrackService, logs it, and
 * returns it so the caller can throw it. The track carries the exception's message and code as
 * JSON and reuses its uuid as the track id. An optional builder may rewrite the track before
 * sending.
 */
package com.microblink.linking.web

import com.microblink.digital.analytics.Track
import com.microblink.digital.analytics.TrackService
import com.microblink.linking.AccountLinkingException
import com.microblink.logcat.LogcatManager

suspend fun TrackService.sendTrackedException(
    name: String? = null,
    trackBuilder: (suspend (Track).() -> Track?)? = null,
    block: suspend () -> AccountLinkingException,
): AccountLinkingException {
    val exception = block()
    val track = Track(
        name = name,
        content = messageJson(
            message = exception.message,
            code = exception.code
        ),
        trackId = exception.uuid,
    )
    // A builder that returns null causes the unmodified track to be sent.
    val send = trackBuilder?.invoke(track) ?: track
    this.send(send)
    LogcatManager.event().exception { exception }
    return exception
}

/**
 * The same, for callers that hand over the service and a factory of the exception.
 */
suspend fun sendTrackedException(service: TrackService, name: String?, factory: suspend () -> AccountLinkingException) =
    service.sendTrackedException(name, block = factory)
