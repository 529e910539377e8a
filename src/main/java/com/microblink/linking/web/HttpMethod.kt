/*
 * Models four HTTP methods, with optional bodies for POST and PUT, and parses method names into
 * them.
 */
package com.microblink.linking.web

import java.util.Locale

internal sealed class HttpMethod {

    data class Post(val body: String? = null) : HttpMethod()
    data class Put(val body: String? = null) : HttpMethod()
    data object Get : HttpMethod()
    data object Delete : HttpMethod()
}

internal fun String.parseMethod(): HttpMethod? {
    // Uppercasing with Locale.US lets "post" give Post with a null body under any device locale,
    // and unknown names give null.
    return when (this.uppercase(Locale.US)) {
        "GET" -> HttpMethod.Get
        "POST" -> HttpMethod.Post()
        "PUT" -> HttpMethod.Put()
        "DELETE" -> HttpMethod.Delete
        else -> null
    }
}
