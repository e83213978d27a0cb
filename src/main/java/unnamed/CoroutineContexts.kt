package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.newCoroutineContext
import kotlin.coroutines.CoroutineContext

object CoroutineContexts {
    /** Merges added into context, copying the copyable thread context elements of both. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @JvmStatic
    fun foldCopies(context: CoroutineContext, added: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext =
        context.newCoroutineContext(added)
}
