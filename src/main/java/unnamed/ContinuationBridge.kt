/*
 * Continuation for resuming ContextualCollector.emit. invokeSuspend records the result, sets the
 * sign bit of label and calls emit again with a null value and this object; the label and spill
 * fields are carried along between those calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContinuationBridge(
  owner: ContextualCollector,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var result: Result<Any?>? = null
  var label: Int = 0
  var spill0: Any? = null
  var spill1: Any? = null
  var spill2: Any? = null
  var spill3: Any? = null
  val owner: ContextualCollector

  init {
    this.owner = owner
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.emit(null, this)
  }
}
