package com.microblink.linking.web

import com.microblink.linking.internal.Results
import kotlinx.coroutines.flow.Flow

/**
 * Provides retailer configuration and web artifacts.
 */
internal interface RetailerProvider {

    /**
     * Loads the current configuration.
     *
     * @param development `true` to read the development configuration, `false` otherwise.
     * @return the current [Configuration] snapshot, or `null` when none is available.
     */
    suspend fun loadConfiguration(development: Boolean): Configuration?

    /**
     * Observes retailer availability for the given SDK version.
     *
     * @param sdkVersion optional SDK version (`null` when absent).
     * @return a flow of [Results] updates.
     */
    fun observeRetailers(sdkVersion: String?): Flow<Results<RetailerInfo>>

    /**
     * Returns the locally available JavaScript source for the provided retailer.
     *
     * @param retailer retailer metadata descriptor.
     * @return source string, or `null` when not available.
     */
    suspend fun readSource(retailer: RetailerInfo): String?
}
