package unnamed

import androidx.collection.SimpleArrayMap

typealias CompactMap = SimpleArrayMap<Any?, Any?>

val CompactMap.count: Int
    get() = size()
