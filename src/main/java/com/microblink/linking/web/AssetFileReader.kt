/*
 * Opens bundled assets beneath a base folder and finds files in the app's private files directory.
 */
package com.microblink.linking.web

import android.content.Context
import java.io.File
import java.io.InputStream

internal class AssetFileReader(val context: Context) {

    fun openAsset(name: String, base: String = "microblink"): InputStream {
        val path = "$base/$name"
        return context.assets.open(path)
    }

    fun getFilesDirectory(): File {
        return context.filesDir
    }

    fun findFile(name: String): File? {
        // The name match ignores case and takes the first hit; the result is null when listing
        // fails or nothing matches.
        return getFilesDirectory().listFiles()?.firstOrNull { name.equals(it.name, ignoreCase = true) }
    }
}
