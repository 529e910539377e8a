/*
 * One tracking entry: its retailer, its storage key, and its JSON both parsed and raw.
 */
package com.microblink.linking.common

import com.google.gson.JsonObject
import com.microblink.linking.retailer.Retailer

internal data class TrackingItem(val retailer: Retailer, val key: String, val json: JsonObject, val raw: String)
