/*
 * A Room row of table linking: a text key and a nullable text value.
 */
package com.microblink.linking.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "linking")
data class LinkingEntity(@PrimaryKey val key: String, val value: String?)
