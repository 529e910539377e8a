// Stand-in for the maker's core library (com.microblink.core.StringType / FloatType): the value
// wrappers of a scan result, with the conversions the mappers call.
package com.microblink.core

data class StringType(val value: String?) {
    companion object {
        @JvmField
        val EMPTY = StringType("")
    }
}

data class FloatType(val value: Float)

fun String.toStringType(): StringType = StringType(this)

fun Float.toFloatType(): FloatType = FloatType(this)

fun StringType.toStringValue(): String = value ?: ""

fun FloatType.toFloatValue(): Float = value
