/*
 * Adapts an AtomicFile to an okio Sink: construction starts the write, write and flush pass
 * through to the wrapped sink, and close commits it with finishWrite. Any IOException discards the
 * pending write via failWrite and marks the sink closed.
 */
package com.microblink.linking.web

import androidx.core.util.AtomicFile
import java.io.FileOutputStream
import java.io.IOException
import okio.Buffer
import okio.Sink
import okio.Timeout
import okio.sink

internal class AtomicFileSink(private val file: AtomicFile) : Sink {

    val stream: FileOutputStream = file.startWrite()
    val sink: Sink = stream.sink()

    private var closed = false

    override fun write(source: Buffer, byteCount: Long) = execute {
        sink.write(source, byteCount)
    }

    override fun flush() = execute(sink::flush)

    override fun timeout(): Timeout = sink.timeout()

    override fun close() {
        execute {
            file.finishWrite(stream)
        }
        closed = true
    }

    fun <T : Any> execute(block: () -> T): T {
        // After close or a failure, write, flush and a second close all throw.
        if (closed) throw IOException("terminated")
        try {
            return block()
        } catch (e: IOException) {
            closed = true
            file.failWrite(stream)
            throw e
        }
    }
}

internal fun AtomicFile.asSink(): Sink = AtomicFileSink(this)
