/*
 * Resuming stores the incoming result and ORs Int.MIN_VALUE into label, keeping its low bits as
 * the resume point. It then calls execute again, passing this object; the three saved slots carry
 * values across the suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** حالة استئناف الدالة المعلّقة [SuspendingCall.execute]. */
class RegistrarContinuation(
    @JvmField val owner: SuspendingCall,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label = 0
    @JvmField
    var firstSaved: Any? = null
    @JvmField
    var secondSaved: Any? = null
    @JvmField
    var thirdSaved: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.execute(null, this)
    }
}
