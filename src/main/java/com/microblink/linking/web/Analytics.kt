/*
 * Record of one analytics event; only the uuid is required.
 */
package com.microblink.linking.web

data class Analytics(
    val message: String?,
    val retailerId: Int?,
    val url: String?,
    val type: Int?,
    val pageNumber: Int?,
    val html: String?,
    val uuid: String,
)
