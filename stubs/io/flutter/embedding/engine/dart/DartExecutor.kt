// Stand-in for the Flutter engine's Dart executor: it holds only the messenger that the Dart side
// talks through.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    @JvmField
    val binaryMessenger = BinaryMessenger()
}
