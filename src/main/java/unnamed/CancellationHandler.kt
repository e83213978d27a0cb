/*
 * Single-method callback told of a cancellation, with its cause or null.
 */
package unnamed

fun interface CancellationHandler {
    fun onCancel(cause: Throwable?)
}
