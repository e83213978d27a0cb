package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import java.io.File
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import kotlin.coroutines.Continuation

object PreferenceStores {
    @Volatile
    private var store: DataStore<EditablePreferences>? = null

    /** Writes the name -> value map as one serialized HashMap. */
    private val serializer = object : Serializer<EditablePreferences> {
        override val defaultValue = EditablePreferences(HashMap(), true)

        @Suppress("UNCHECKED_CAST")
        override suspend fun readFrom(input: InputStream) =
            EditablePreferences(ObjectInputStream(input).readObject() as HashMap<String, Any?>, true)

        override suspend fun writeTo(t: EditablePreferences, output: OutputStream) {
            ObjectOutputStream(output).run {
                writeObject(HashMap(t.asMap()))
                flush()
            }
        }
    }

    /** The one store of the process, kept under the first caller's filesDir. */
    @JvmStatic
    fun dataStore(context: Context): DataStore<EditablePreferences> = store ?: synchronized(this) {
        store ?: DataStoreFactory.create(serializer) { File(context.filesDir, "preferences.bin") }.also { store = it }
    }
}

/** updateData in its continuation-passing form, with transform as the edit; the result is frozen. */
@Suppress("UNCHECKED_CAST")
fun DataStore<EditablePreferences>.update(transform: (Any?, Any?) -> Any?, continuation: Continuation<Any?>): Any? =
    (this::updateData as (Any?, Any?) -> Any?)(StateUpdateLambda(transform, null, 0), continuation)
