// Stand-in for the maker's core library (com.microblink.core.internal.TypeValueUtils): between plain
// text and the StringType value wrapper.
package com.microblink.core.internal

import com.microblink.core.StringType

object TypeValueUtils {
    fun valueOf(value: String): StringType = StringType(value)

    fun value(type: StringType?): String = type?.value ?: ""
}
