package unnamed

/** Merged lambda class: the id picks the body. */
class MergedRunnable(@JvmField val id: Int, @JvmField val owner: Any) : Runnable {
    override fun run() {
        // 5: AudioRouteManager's pending update, sent to the Dart side unless it was disposed.
        val manager = owner as AudioRouteManager
        if (!manager.disposed) {
            manager.channel.invokeMethod("devicesChanged", manager.describeDevices())
        }
    }
}
