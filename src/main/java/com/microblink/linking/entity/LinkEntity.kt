/*
 * A Room row of table links, keyed by its text id alone.
 */
package com.microblink.linking.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "links")
data class LinkEntity(@PrimaryKey val id: String)
