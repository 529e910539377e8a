/*
 * Declares a Room database of three entity tables at schema version 2, upgraded from version 1 by
 * an automatic migration, and keeps one shared instance in the companion object. Callers must run
 * create with a context before getDatabase, which otherwise throws IllegalStateException.
 */
package com.microblink.linking.internal.database

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.microblink.linking.dao.AccountDao
import com.microblink.linking.dao.KeyValueDao
import com.microblink.linking.entity.AccountEntity
import com.microblink.linking.entity.LinkEntity
import com.microblink.linking.entity.LinkingEntity

/**
 * AutoMigration needs exportSchema set to true, since Room derives the migration from the exported
 * schemas of both versions.
 */
@Database(
    entities = [
        LinkingEntity::class,
        AccountEntity::class,
        LinkEntity::class],
    version = 2,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 1, to = 2)
    ],
)
abstract class AccountLinkingDatabase : RoomDatabase() {
    abstract fun getLinkingDao(): KeyValueDao
    abstract fun getAccountDao(): AccountDao

    companion object {
        /**
         * setInstance can replace this or set it to null, after which getDatabase throws until
         * create runs again.
         */
        private var instance: AccountLinkingDatabase? = null

        fun getInstance(): AccountLinkingDatabase? {
            return instance
        }

        fun setInstance(database: AccountLinkingDatabase?) {
            instance = database
        }

        // Builds the shared database only once; later calls keep the existing instance.
        fun create(context: Context) {
            if (getInstance() == null) {
                setInstance(
                    Room.databaseBuilder(
                        context.applicationContext,
                        AccountLinkingDatabase::class.java,
                        "account_linking_database"
                    ).build()
                )
            }
        }

        /**
         * Unlike getInstance, this never returns null, so callers need no null check.
         */
        fun getDatabase(): AccountLinkingDatabase {
            return if (getInstance() != null) {
                getInstance()!!
            } else {
                throw IllegalStateException("AccountLinkingDatabase NOT yet initialized. Call AccountLinkingDatabase.create() first.")
            }
        }
    }
}
