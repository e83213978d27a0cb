/*
 * Step function for a fold over a coroutine context's elements, started from false: once any
 * element is a CopyableThreadContextElement, the result stays true.
 */
package unnamed

import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

/** Fold step that turns true once a CopyableThreadContextElement is seen. */
class CopyableElementFolder(arity: Int) : Lambda<Boolean>(arity), (Boolean, CoroutineContext.Element) -> Boolean {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(found: Boolean, element: CoroutineContext.Element): Boolean =
        found || element is CopyableThreadContextElement<*>
}
