package unnamed

typealias CoroutineScopeHandle = kotlinx.coroutines.CoroutineScope
