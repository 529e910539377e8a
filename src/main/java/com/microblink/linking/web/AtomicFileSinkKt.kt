package com.microblink.linking.web

import androidx.core.util.AtomicFile
import okio.Sink

/**
 * Wraps this file so Okio writes go through an atomic write session.
 */
internal fun AtomicFile.asSink(): Sink = AtomicFileSink(this)
