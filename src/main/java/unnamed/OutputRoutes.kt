package unnamed

/** The outputs that the route before API 31 can tell apart; -1 where there is none or several. */
class OutputRoutes(
    @JvmField val speakerId: Int,
    @JvmField val earpieceId: Int,
    @JvmField val externalId: Int,
    @JvmField val externalConnected: Boolean,
    @JvmField val speakerphoneOn: Boolean,
) {
    /** Only the speaker and the earpiece can be chosen, and only while no external output is connected. */
    fun canSelect(id: Int): Boolean = !externalConnected && id != -1 && (id == speakerId || id == earpieceId)
}
