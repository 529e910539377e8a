/*
 * Backs AccountLinkingDatabase with one empty object for each DAO and creates its linking,
 * accounts and links tables in onCreate.
 */
package com.microblink.linking.internal.database

import android.database.sqlite.SQLiteDatabase
import com.microblink.linking.dao.AccountDao
import com.microblink.linking.dao.KeyValueDao

/**
 * What Room's compiler would make from AccountLinkingDatabase: the tables of its entities and its DAOs.
 */
internal class AccountLinkingDatabase_Impl : AccountLinkingDatabase() {
    /**
     * Each getter returns this same instance on every call.
     */
    private val linkingDao = object : KeyValueDao {}
    private val accountDao = object : AccountDao {}

    override fun onCreate(db: SQLiteDatabase) {
        // IF NOT EXISTS lets a repeated onCreate pass. The columns match the entity classes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `linking` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`retailer_id` INTEGER NOT NULL, PRIMARY KEY(`retailer_id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `links` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
    }

    override fun getLinkingDao(): KeyValueDao = linkingDao

    override fun getAccountDao(): AccountDao = accountDao
}
