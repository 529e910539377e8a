// Stand-in for androidx.startup.InitializationProvider (not served here): created with the
// application, it runs each Initializer named in its manifest meta-data (value "androidx.startup")
// once, after its dependencies, depth first.
package androidx.startup

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri

class InitializationProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // A null context makes this stub return false, whereas the library's provider throws a
        // StartupException.
        val context = context ?: return false
        val metaData = context.packageManager
            .getProviderInfo(ComponentName(context, javaClass), PackageManager.GET_META_DATA).metaData
        val done = HashSet<Class<*>>()
        metaData?.keySet()?.filter { metaData.getString(it) == "androidx.startup" }?.forEach {
            initialize(context, Class.forName(it), done, HashSet())
        }
        return true
    }

    private fun initialize(context: Context, type: Class<*>, done: MutableSet<Class<*>>, path: MutableSet<Class<*>>) {
        if (type in done) return
        // A cycle throws IllegalStateException from check in this stub, where the library throws
        // StartupException.
        check(path.add(type)) { "Cannot initialize ${type.name}. Cycle detected." }
        val initializer = type.getDeclaredConstructor().newInstance() as Initializer<*>
        initializer.dependencies().forEach { initialize(context, it, done, path) }
        initializer.create(context)
        path.remove(type)
        done += type
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        throw IllegalStateException("Not allowed.")

    override fun getType(uri: Uri): String? = throw IllegalStateException("Not allowed.")

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw IllegalStateException("Not allowed.")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw IllegalStateException("Not allowed.")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw IllegalStateException("Not allowed.")
}
