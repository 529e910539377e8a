package com.microblink.linking

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Marks an Int that holds a retailer id.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class RetailerId
