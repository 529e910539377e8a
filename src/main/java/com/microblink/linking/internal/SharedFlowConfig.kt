/*
 * Pairs a replay count with an extra buffer capacity, both zero unless given and readable from
 * JSON through the serialized names. The companion supplies fixed presets for the orders,
 * verification and action flows.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SharedFlowConfig(
    @SerializedName("replay")
    val replay: Int = 0,

    @SerializedName("extra_buffer_capacity")
    val extraBufferCapacity: Int = 0
) {
    companion object {

        // Orders flow
        private const val ORDERS_FLOW_REPLAY_CAPACITY = 1
        private const val ORDERS_FLOW_EXTRA_BUFFER_CAPACITY = 8

        val ORDERS = SharedFlowConfig(
            replay = ORDERS_FLOW_REPLAY_CAPACITY,
            extraBufferCapacity = ORDERS_FLOW_EXTRA_BUFFER_CAPACITY
        )

        // Verification flow
        private const val VERIFICATION_FLOW_REPLAY_CAPACITY = 1
        /**
         * The verification preset matches the orders preset exactly: one replayed value plus eight
         * extra buffer slots.
         */
        private const val VERIFICATION_FLOW_EXTRA_BUFFER_CAPACITY = 8

        val VERIFICATION = SharedFlowConfig(
            replay = VERIFICATION_FLOW_REPLAY_CAPACITY,
            extraBufferCapacity = VERIFICATION_FLOW_EXTRA_BUFFER_CAPACITY
        )

        // Action flow
        private const val ACTION_FLOW_REPLAY_CAPACITY = 1
        /**
         * The action preset keeps the replay of one but halves the extra buffer, four slots
         * against eight.
         */
        private const val ACTION_FLOW_EXTRA_BUFFER_CAPACITY = 4

        val ACTION = SharedFlowConfig(
            replay = ACTION_FLOW_REPLAY_CAPACITY,
            extraBufferCapacity = ACTION_FLOW_EXTRA_BUFFER_CAPACITY
        )
    }
}
