/*
 * Continuation for registrar.clear. Its fields hold arguments and state across a suspension.
 * Resuming records the result, sets the high bit of label and calls clear again with null
 * arguments, passing this object as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SharedPrefsClearContinuation(
    @JvmField val registrar: SharedPreferencesAsyncApiRegistrar,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var firstArg: Any? = null
    @JvmField
    var secondArg: Any? = null
    @JvmField
    var thirdArg: Any? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // البت الأعلى يعلّم الاستئناف لدالة clear.
        label = label or Int.MIN_VALUE
        return registrar.clear(null, null, this)
    }
}
