/*
 * Suspend edit that sets key to a Long value in the EditablePreferences it receives. invoke builds
 * a fresh instance holding that receiver and runs it at once. The edit never suspends, so it
 * finishes in one step and returns Unit. The write throws IllegalStateException if the preferences
 * are frozen.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Sets key to value in the preferences it gets. */
@Suppress("UNCHECKED_CAST")
internal class SetLongLambda(
    @JvmField val key: PreferenceKey,
    @JvmField val value: Long,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var label = 0
    @JvmField
    var receiver: Any? = null

    /**
     * Copies key and value into the new instance, so each invoke starts at label 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SetLongLambda(key, this.value, completion as Continuation<Any?>).also { it.receiver = value } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SetLongLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        // A failure delivered at the start is rethrown before any write.
        result.getOrThrow()
        (receiver as EditablePreferences)[key] = value
        return Unit
    }
}
