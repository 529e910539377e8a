/*
 * A Room row of table accounts, keyed by a single integer retailer_id column.
 */
package com.microblink.linking.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class AccountEntity(@PrimaryKey @ColumnInfo(name = "retailer_id") val retailerId: Int)
