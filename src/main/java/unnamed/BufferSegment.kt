package unnamed

import kotlinx.coroutines.channels.Channel

/** A segment of a channel's buffer: its id, the segment before it, and the channel it belongs to. */
class BufferSegment(
    @JvmField val id: Long,
    @JvmField val prev: BufferSegment?,
    @JvmField val channel: Channel<*>?,
    @JvmField val pointers: Int,
)
