// Stand-in for androidx.work.Data (not served here): a worker's input, a map of keys to values.
package androidx.work

class Data private constructor(val keyValueMap: Map<String, Any?>) {

    fun getString(key: String): String? = keyValueMap[key] as? String

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = keyValueMap[key] as? Boolean ?: defaultValue

    class Builder {
        private val values = HashMap<String, Any?>()

        fun putString(key: String, value: String?) = apply { values[key] = value }

        fun putBoolean(key: String, value: Boolean) = apply { values[key] = value }

        /**
         * Unlike WorkManager's Data, build() here never rejects data over 10 KB.
         */
        fun build() = Data(HashMap(values))
    }

    companion object {
        @JvmField
        val EMPTY = Builder().build()
    }
}
