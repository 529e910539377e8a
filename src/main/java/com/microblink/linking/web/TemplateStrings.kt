package com.microblink.linking.web

/**
 * Returns `true` if this string contains [matches], ignoring case.
 */
internal fun String.containsIgnoreCase(matches: String): Boolean = contains(matches, true)

/**
 * Returns replaced matches with templates
 */
internal fun String.replaceMatchesWithTemplate(contents: Set<String>): String =
    contents.fold(this) { acc, match ->
        if (acc.containsIgnoreCase(match))
            // replace is case-sensitive, so a match found only by ignoring case is left unchanged.
            runCatching { acc.replace(match, "blink_template") }.getOrNull() ?: acc
        else acc
    }
