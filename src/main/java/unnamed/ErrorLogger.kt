package unnamed

class ErrorLogger {
    companion object {
        @JvmField
        val INSTANCE = ErrorLogger()
    }
}
