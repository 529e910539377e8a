/*
 * A Room DAO interface that declares no methods or queries.
 */
package com.microblink.linking.dao

import androidx.room.Dao

@Dao
interface AccountDao
