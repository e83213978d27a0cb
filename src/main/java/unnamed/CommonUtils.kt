package unnamed

object CommonUtils {
    /** Shared empty arrays, so empty collections allocate nothing. */
    @JvmField
    val EMPTY_INTS = IntArray(0)

    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any?>(0)
}
