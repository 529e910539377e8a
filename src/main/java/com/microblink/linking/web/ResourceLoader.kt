/*
 * Abstracts fetching retailer and resource text and parsing it into a Configuration.
 */
package com.microblink.linking.web

internal interface ResourceLoader {
    suspend fun fetchRetailerList(): String?
    suspend fun parseSource(source: String): Configuration
    suspend fun fetchResource(name: String): String?
}
