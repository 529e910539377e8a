// Stand-in for androidx.core.util.AtomicFile (not served here): the platform class has the same API.
package androidx.core.util

typealias AtomicFile = android.util.AtomicFile
