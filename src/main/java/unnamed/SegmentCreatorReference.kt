/*
 * A function-reference object for createSegment on SegmentDefaults that can be called as a
 * two-argument function. invoke unboxes the id to Long and builds a ChannelSegment linked after
 * previous, on previous's channel, passing 0 as the last argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.channels.ChannelSegment
import java.util.Objects
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * مرجع إلى createSegment: ينشئ مقطعًا جديدًا بالمعرّف المعطى يلي المقطع السابق في القناة نفسها.
 */
class SegmentCreatorReference(
    arity: Int, owner: Class<*>, name: String, signature: String, flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), (Any?, Any?) -> Any? {
    companion object {
        @JvmField
        val SEGMENT_CREATOR = SegmentCreatorReference(
            2, SegmentDefaults::class.java,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1
        )
    }

    override fun invoke(id: Any?, previous: Any?): Any? {
        val longValue = (id as Number).toLong()
        @Suppress("UNCHECKED_CAST")
        val prev = previous as ChannelSegment<Any?>
        // Objects.requireNonNull throws NullPointerException if previous has no channel.
        return ChannelSegment(longValue, prev, Objects.requireNonNull(prev.channel), 0)
    }
}
