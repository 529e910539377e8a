package com.microblink.linking.web

/**
 * Request verb; only Post and Put carry a body, which may be null.
 */
internal sealed class HttpMethod {

    data class Post(val body: String? = null) : HttpMethod()
    data class Put(val body: String? = null) : HttpMethod()
    data object Get : HttpMethod()
    data object Delete : HttpMethod()
}
