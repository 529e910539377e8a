// Stand-in for the Android-only androidx.datastore.preferences.preferencesDataStore delegate (the
// served -core artifact lacks it): one DataStore per file, files/datastore/<name>.preferences_pb.
package androidx.datastore.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty

private val stores = ConcurrentHashMap<File, DataStore<Preferences>>()

fun preferencesDataStore(name: String): ReadOnlyProperty<Context, DataStore<Preferences>> =
    ReadOnlyProperty { context, _ ->
        val file = context.applicationContext.filesDir.resolve("datastore/$name.preferences_pb")
        stores.computeIfAbsent(file) { PreferenceDataStoreFactory.create { file } }
    }
