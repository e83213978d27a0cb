package unnamed

/** Throw helpers: fail carries a message meant for the caller, illegalState a broken state. */
object Failures {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
