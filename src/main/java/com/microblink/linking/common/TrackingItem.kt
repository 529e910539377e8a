package com.microblink.linking.common

import com.google.gson.JsonObject
import com.microblink.linking.retailer.Retailer2

internal data class TrackingItem(val retailer: Retailer2, val key: String, val json: JsonObject, val raw: String)
