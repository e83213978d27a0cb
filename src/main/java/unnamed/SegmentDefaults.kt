/*
 * Creates the channel segment with the given id after prev through
 * SegmentCreatorReference.SEGMENT_CREATOR, cast to ChannelSegment<Any?>.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.channels.ChannelSegment

internal object SegmentDefaults {
    @JvmStatic
    fun createSegment(id: Long, prev: ChannelSegment<Any?>): ChannelSegment<Any?> =
        @Suppress("UNCHECKED_CAST")
        (SegmentCreatorReference.SEGMENT_CREATOR(id, prev) as ChannelSegment<Any?>)
}
