// Stand-in for the maker's core library (com.microblink.core.License): the licence-check request,
// built by a builder and serialized by Gson.
package com.microblink.core

import com.google.gson.annotations.SerializedName

class License private constructor(b: Builder) {
    @SerializedName("name") val name: String? = b.name
    @SerializedName("token") val token: String? = b.token
    @SerializedName("type") val type: String? = b.type
    @SerializedName("idfv") val idfv: String? = b.idfv
    @SerializedName("location") val location: String? = b.location
    @SerializedName("os") val os: String? = b.os
    @SerializedName("sdk_version") val sdkVersion: String? = b.sdkVersion
    @SerializedName("device_model") val deviceModel: String? = b.deviceModel
    @SerializedName("device_name") val deviceName: String? = b.deviceName
    @SerializedName("manufacturer") val manufacturer: String? = b.manufacturer
    @SerializedName("android_release") val androidRelease: String? = b.androidRelease
    @SerializedName("api_level") val apiLevel: Int = b.apiLevel

    class Builder internal constructor() {
        internal var name: String? = null
        internal var token: String? = null
        internal var type: String? = null
        internal var idfv: String? = null
        internal var location: String? = null
        internal var os: String? = null
        internal var sdkVersion: String? = null
        internal var deviceModel: String? = null
        internal var deviceName: String? = null
        internal var manufacturer: String? = null
        internal var androidRelease: String? = null
        internal var apiLevel: Int = 0

        fun name(value: String?) = apply { name = value }
        fun token(value: String?) = apply { token = value }
        fun type(value: String?) = apply { type = value }
        fun idfv(value: String?) = apply { idfv = value }
        fun location(value: String?) = apply { location = value }
        fun os(value: String?) = apply { os = value }
        fun sdkVersion(value: String?) = apply { sdkVersion = value }
        fun deviceModel(value: String?) = apply { deviceModel = value }
        fun deviceName(value: String?) = apply { deviceName = value }
        fun manufacturer(value: String?) = apply { manufacturer = value }
        fun androidRelease(value: String?) = apply { androidRelease = value }
        fun apiLevel(value: Int) = apply { apiLevel = value }
        fun build() = License(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
