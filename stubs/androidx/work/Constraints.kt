// Stand-in for androidx.work.Constraints, NetworkType and BackoffPolicy (not served here).
package androidx.work

class Constraints private constructor(val requiredNetworkType: NetworkType) {

    class Builder {
        private var networkType = NetworkType.NOT_REQUIRED

        fun setRequiredNetworkType(networkType: NetworkType) = apply { this.networkType = networkType }

        fun build() = Constraints(networkType)
    }
}

/**
 * Only two of WorkManager's network types exist in this stub.
 */
enum class NetworkType { NOT_REQUIRED, CONNECTED }

enum class BackoffPolicy { EXPONENTIAL, LINEAR }
