/*
 * Runs block on a preferences receiver in one of two modes, fixed at construction and kept by
 * create. Mode 0 returns whatever block returns, frozen. Mode 1 returns its own copy and discards
 * block's return value. label tells a first run apart from a resume after block suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** دالة تعليق لتعديل التفضيلات: النمط 0 يجمّد النتيجة بعد التنفيذ، والنمط 1 يعدّل نسخة قابلة للتحرير منها. */
class StateUpdateLambda(
    @JvmField val block: (Any?, Any?) -> Any?,
    completion: Continuation<Any?>?,
    @JvmField val mode: Int,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var label = 0
    @JvmField
    var receiver: Any? = null

    /**
     * The value given to create becomes the new instance's receiver; block and mode carry over
     * unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        if (mode == 0) {
            StateUpdateLambda(block, completion as Continuation<Any?>, 0).also { it.receiver = value } as Continuation<Unit>
        } else {
            StateUpdateLambda(block, completion as Continuation<Any?>, 1).also { it.receiver = value } as Continuation<Unit>
        }

    override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as StateUpdateLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (mode) {
            0 -> {
                val out: Any?
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    out = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val preferences = receiver as EditablePreferences
                    label = 1
                    out = block.invoke(preferences, this)
                    if (out === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // The flag is set on the returned object whether block returned directly or
                // through a resume.
                val updated = out as EditablePreferences
                updated.frozen.flag.set(true)
                return updated
            }
            else -> {
                var out: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        // On resume the saved copy is the result, but getOrThrow first rethrows
                        // any failure from block.
                        out = receiver as EditablePreferences
                        result.getOrThrow()
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    result.getOrThrow()
                    val preferences = receiver as EditablePreferences
                    // The copy gets a mutable copy of the current entries, so block changes the
                    // copy, not the original receiver.
                    val newReceiver = EditablePreferences(preferences.asMap().toMutableMap(), false)
                    // Keeping the copy in receiver lets the label-1 branch return it once block
                    // resumes.
                    receiver = newReceiver
                    label = 1
                    out = newReceiver
                    // block's result matters only when it signals suspension; otherwise the copy
                    // is returned.
                    if (block.invoke(newReceiver, this) === COROUTINE_SUSPENDED) {
                        out = COROUTINE_SUSPENDED
                    }
                }
                return out
            }
        }
    }
}
