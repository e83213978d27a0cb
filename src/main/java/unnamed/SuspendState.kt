package unnamed

/** The value a StateMachine's work starts from. */
class SuspendState(@JvmField val value: Any?)
