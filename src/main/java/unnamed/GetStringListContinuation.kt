/*
 * Continuation for resuming SharedPreferencesAsyncApiRegistrar.getPlatformEncodedStringList.
 * invokeSuspend records the result, sets the sign bit of label and calls that method again with
 * null arguments and this object; the arg fields are carried along between those calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class GetStringListContinuation(
  owner: SharedPreferencesAsyncApiRegistrar,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var arg0: Any? = null
  var arg1: Any? = null
  var arg2: Any? = null
  var result: Result<Any?>? = null
  var label: Int = 0
  val owner: SharedPreferencesAsyncApiRegistrar

  init {
    this.owner = owner
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.getPlatformEncodedStringList(null, null, this)
  }
}
