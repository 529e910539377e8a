package com.microblink.linking.web

import androidx.core.util.AtomicFile
import com.microblink.core.internal.SerializationUtils
import com.microblink.logcat.LogcatManager
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Source
import okio.buffer
import okio.source

/**
 * Handles on-disk caching and retrieval of retailer configuration and JavaScript sources.
 */
internal class DiskRetailerStore(
    private val diskStore: AssetFileReader
) : RetailerStore {

    /**
     * Loads persisted retailer configuration from disk.
     *
     * @param development when `true`, reads configuration from development resources first.
     */
    override suspend fun loadConfiguration(development: Boolean): Configuration? = withContext(Dispatchers.IO) {
        try {
            val gson = SerializationUtils.gson

            // A missing development asset is logged and treated as absent, so development mode
            // falls back to the regular configuration rather than failing.
            val configInputStream: InputStream? = try {
                if (development) {
                    diskStore.openAsset("retailers.json")
                } else {
                    null
                }
            } catch (t: Throwable) {
                LogcatManager.event().debug { "development mode: retailers.json not found" }
                null
            }

            // When no development stream is open (production, or the asset was missing), the
            // encrypted retailers.alp is used instead; a file in the files directory takes
            // precedence over the bundled asset.
            val configurationJson = configInputStream?.source()?.buffer()?.use { it.readUtf8() } ?: let {
                val linkingConfigurationFile = diskStore.findFile("retailers.alp")
                var linkingConfigurationSource: Source? = null
                if (linkingConfigurationFile != null) {
                    linkingConfigurationSource = linkingConfigurationFile.source()
                } else {
                    val linkingConfigurationSourceStream = diskStore.openAsset("retailers.alp")
                    linkingConfigurationSource = linkingConfigurationSourceStream.source()
                }

                linkingConfigurationSource.decryptSource()
            }

            // Any failure here or above, including malformed JSON, is caught below and reported as
            // a null configuration.
            val configuration = gson.fromJson(configurationJson, Configuration::class.java)

            configuration
        } catch (t: Throwable) {
            // malformed json or something else, ignore it
            LogcatManager.event().exception { t }
            // Callers see null both when no data exists and when reading or parsing failed.
            null
        }
    }

    /** Reads the JavaScript source for the given retailer. */
    override suspend fun readSource(retailer: RetailerInfo): String? = withContext(Dispatchers.IO) {
        try {
            val fileName = retailer.fileName

            // A retailer without a file name has no script, so null is returned without touching
            // disk.
            if (fileName.isNullOrEmpty()) {
                null
            } else if (fileName.endsWith(".alp", ignoreCase = true)) {
                // As with the configuration, a downloaded copy in the files directory wins over
                // the bundled asset of the same name.
                val linkingRetailerSourceFile = diskStore.findFile(fileName)
                var linkingRetailerSource: Source? = null
                if (linkingRetailerSourceFile != null) {
                    linkingRetailerSource = linkingRetailerSourceFile.source()
                } else {
                    val linkingRetailerSourceStream = diskStore.openAsset(fileName)
                    linkingRetailerSource = linkingRetailerSourceStream.source()
                }
                linkingRetailerSource.decryptSource()
            } else {
                // non-alp files are stored as plain text
                diskStore.openAsset(fileName)
                    .source()
                    .buffer()
                    .use { it.readUtf8() }
            }
        } catch (t: Throwable) {
            LogcatManager.event().exception { t }
            null
        }
    }

    override suspend fun writeSource(name: String, source: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val targetFile = File(diskStore.getFilesDirectory(), name)

            // Write to the file using atomic write: an existing file is replaced only once the new
            // content is complete
            val atomicFile = AtomicFile(targetFile)
            val sink = atomicFile.asSink().buffer()
            // Write text to the file
            sink.use {
                it.writeUtf8(source)
            }

            // Check if file has been created
            val fileExists = diskStore.findFile(name)?.exists() ?: false

            fileExists
        } catch (t: Throwable) {
            LogcatManager.event().exception { t }
            // Write errors are logged and reported as false instead of being thrown.
            false
        }
    }
}
