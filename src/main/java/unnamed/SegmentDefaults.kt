package unnamed

object SegmentDefaults {
    /** Stands for no segment. */
    @JvmField
    val NULL_SEGMENT = BufferSegment(-1, null, null, 0)

    @JvmStatic
    fun createSegment(id: Long, prev: BufferSegment): BufferSegment =
        SegmentCreatorReference.SEGMENT_CREATOR(id, prev) as BufferSegment
}
