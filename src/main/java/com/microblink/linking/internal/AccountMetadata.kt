/*
 * Holds a linked account's identifier and the optional identifiers of its latest verify and
 * order-grab operations, mapped by Gson to snake_case JSON keys.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AccountMetadata(
    @SerializedName("user_linked_account_id")
    val userLinkedAccountId: String,
    @SerializedName("last_verify_account_operation_id")
    val lastVerifyAccountOperationId: String? = null,
    @SerializedName("last_grab_orders_operation_id")
    val lastGrabOrdersOperationId: String? = null
)
