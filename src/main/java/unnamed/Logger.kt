/*
 * Writes error and warning messages to the Android log under the single tag AudioRoute.
 */
package unnamed

import android.util.Log

object Logger {
    private const val TAG = "AudioRoute"

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun warning(message: String) {
        Log.w(TAG, message)
    }
}
