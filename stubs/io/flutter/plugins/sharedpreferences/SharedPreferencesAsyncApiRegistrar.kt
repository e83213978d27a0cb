// Stand-in for the Flutter shared_preferences plugin's async API, called as its Dart side would.
// A string list is stored as one String: LIST_PREFIX followed by the list's items, each ended by a
// newline. getPlatformEncodedStringList hands such a String on as it is; the Dart side splits it.
package io.flutter.plugins.sharedpreferences

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import unnamed.CacheWriteLambda
import unnamed.EditablePreferences
import unnamed.Failures
import unnamed.GetStringListContinuation
import unnamed.PreferenceStores
import unnamed.SharedPrefsClearContinuation
import unnamed.StateUpdateLambda
import unnamed.update
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class SharedPreferencesAsyncApiRegistrar(@JvmField val context: Context) {
    /** Stores value under key, running CacheWriteLambda to its end. */
    @Suppress("UNCHECKED_CAST")
    fun setInt(key: String, value: Long) {
        runBlocking(block = CacheWriteLambda(key, this, value, null) as suspend CoroutineScope.() -> Any?)
    }

    /** The list stored under key, as it is stored; null when the key holds no list. */
    fun getPlatformEncodedStringList(key: String?, options: Any?, continuation: Continuation<Any?>): Any? {
        val state = if (continuation is GetStringListContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            GetStringListContinuation(this, continuation)
        }
        val preferences = when (state.label) {
            0 -> {
                state.arg0 = key
                state.arg1 = options
                state.label = 1
                val data = PreferenceStores.dataStore(context).data
                suspend { data.first() }.startCoroutineUninterceptedOrReturn(state).also {
                    if (it === COROUTINE_SUSPENDED) return it
                }
            }
            1 -> state.result!!.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        val value = (preferences as EditablePreferences)[state.arg0 as String]
        return if (value is String && value.startsWith(LIST_PREFIX)) value else null
    }

    /** Removes the keys in allowList, or every key when it is null. */
    fun clear(allowList: List<String>?, options: Any?, continuation: Continuation<Any?>): Any? {
        val state = if (continuation is SharedPrefsClearContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            SharedPrefsClearContinuation(this, continuation)
        }
        when (state.label) {
            0 -> {
                state.firstArg = allowList
                state.secondArg = options
                state.label = 1
                val edit: (Any?, Any?) -> Any? = { preferences, _ ->
                    val editable = preferences as EditablePreferences
                    editable.asMap().keys.filter { allowList == null || it in allowList }.forEach(editable::remove)
                }
                val store = PreferenceStores.dataStore(context)
                if (store.update(StateUpdateLambda(edit, null, 1), state) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> state.result.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    companion object {
        const val LIST_PREFIX = "list:"
    }
}
