/*
 * A suspend lambda with a CoroutineScope receiver that writes value under key into the preference
 * store for registrar's context. The first run builds a PreferenceKey and wraps it with value in a
 * SetLongLambda. It then passes that to store.update inside a mode-1 StateUpdateLambda. label
 * records that the update call was made, so a resume simply returns its result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.jvm.internal.nullOutSpilledVariable

class CacheWriteLambda(
    @JvmField val key: String,
    @JvmField val registrar: SharedPreferencesAsyncApiRegistrar,
    @JvmField val value: Long,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var spilledKey: Any? = null
    /**
     * 0 before the update call, 1 after it; any other value reaches the illegal-state branch.
     */
    @JvmField
    var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        CacheWriteLambda(key, registrar, this.value, completion as Continuation<Any?>) as Continuation<Unit>

    /**
     * Each invocation builds a fresh instance through create, copying key, registrar and value, so
     * runs share no state.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1 as CoroutineScope, p2 as Continuation<*>) as CacheWriteLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            if (label != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            } else {
                return result.getOrThrow()
            }
        } else {
            // Rethrows a failed start result before any work is done.
            result.getOrThrow()
            val preferenceKey = PreferenceKey(key)
            val store = PreferenceStores.dataStore(registrar.context)
            val transform = SetLongLambda(preferenceKey, value, null)
            // spilledKey holds no live reference to preferenceKey across the suspension.
            spilledKey = nullOutSpilledVariable(preferenceKey)
            // Set before calling update, so a later resume lands in the label-1 branch.
            label = 1
            return store.update(StateUpdateLambda(transform, null, 1), this).let {
                if (it === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                } else {
                    it
                }
            }
        }
    }
}
