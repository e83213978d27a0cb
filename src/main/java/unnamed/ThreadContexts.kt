@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext

object ThreadContexts {
    /** The thread context elements of context: their count, or the one element itself. */
    @JvmStatic
    fun countElements(context: CoroutineContext): Any = threadContextElements(context)
}
