// Stand-in for the maker's core library (com.microblink.core.Version): dotted numeric version
// comparison; a null version counts as lower than any other.
package com.microblink.core

class Version(private val version: String) {

    fun isHigherThan(other: String?): Boolean = compare(other) > 0

    fun isLowerThan(other: String?): Boolean = other != null && compare(other) < 0

    fun isEqual(other: String?): Boolean = other != null && compare(other) == 0

    private fun compare(other: String?): Int {
        if (other == null) return 1
        val a = parts(version)
        val b = parts(other)
        for (i in 0 until maxOf(a.size, b.size)) {
            val c = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    private fun parts(value: String): List<Int> =
        value.trim().split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
}
