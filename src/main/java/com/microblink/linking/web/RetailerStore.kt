package com.microblink.linking.web

/**
 * Persistence abstraction responsible for storing and loading local retailer assets and configuration.
 */
interface RetailerStore {

    /**
     * Loads the currently stored configuration snapshot.
     *
     * @param development whether the development configuration variant should be read.
     *
     * @return a [Configuration], or `null` when no data is available.
     */
    suspend fun loadConfiguration(development: Boolean = false): Configuration?

    /**
     * Persists the provided retailer script into local storage.
     *
     * @param name file name of the destination.
     * @param source JavaScript source to be stored.
     *
     * @return `true` when the script was persisted successfully, otherwise `false`.
     */
    suspend fun writeSource(name: String, source: String): Boolean

    /**
     * Reads the script for a specific retailer.
     *
     * @param retailer the retailer whose script should be returned.
     *
     * @return the script contents, or `null` when the script is not available.
     */
    suspend fun readSource(retailer: RetailerInfo): String?
}
