// Stand-in for androidx.room.RoomDatabase and Room (not served here). Room.databaseBuilder(..)
// .build() makes `<Database>_Impl` (no-argument constructor) and opens the named SQLite database at
// the version its @Database declares; the _Impl creates its tables in onCreate and, on a version
// change, migrates in onUpgrade. DAOs work on `db`.
package androidx.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class RoomDatabase {
    private lateinit var helper: SQLiteOpenHelper

    /** The open database (opened, and created or migrated, on first use). */
    val db: SQLiteDatabase get() = helper.writableDatabase

    protected abstract fun onCreate(db: SQLiteDatabase)

    protected open fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        throw IllegalStateException("A migration from $oldVersion to $newVersion was required but not found.")
    }

    open fun close() = helper.close()

    internal fun open(context: Context, name: String?, version: Int) {
        helper = object : SQLiteOpenHelper(context, name, null, version) {
            override fun onCreate(db: SQLiteDatabase) = this@RoomDatabase.onCreate(db)

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
                this@RoomDatabase.onUpgrade(db, oldVersion, newVersion)
        }
    }

    /**
     * Unlike Room's builder, this one offers no migrations, callbacks or other options.
     */
    class Builder<T : RoomDatabase> internal constructor(
        private val context: Context,
        private val type: Class<T>,
        private val name: String?,
    ) {
        fun build(): T {
            val impl = Class.forName(type.name.replace('$', '_') + "_Impl", true, type.classLoader)
            @Suppress("UNCHECKED_CAST")
            val database = impl.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as T
            database.open(context, name, type.getAnnotation(Database::class.java)?.version ?: 1)
            return database
        }
    }
}

object Room {
    @JvmStatic
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String?) =
        RoomDatabase.Builder(context, klass, name)
}
