/*
 * Throws a NoSuchElementException that has no message; the call never returns.
 */
package unnamed

object IterationErrors {
    @JvmStatic
    fun noSuchElement(): Nothing = throw NoSuchElementException()
}
