package com.microblink.linking.web

/**
 * Escapes a value for a single-quoted script literal: letters, digits and the allowed characters
 * stay as they are; every other character (quote, backslash and control characters always) becomes
 * a \uXXXX escape.
 */
internal object StringEscaper {
    fun escape(value: String, allowedChars: List<Char>?): String = buildString {
        value.forEach { c ->
            val allowed = allowedChars?.contains(c) == true && c >= ' ' && c != '\'' && c != '\\'
            if (c.isLetterOrDigit() || allowed) append(c) else append("\\u%04x".format(c.code))
        }
    }
}
