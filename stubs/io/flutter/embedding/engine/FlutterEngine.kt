// Stand-in for the Flutter engine: it holds only the Dart executor.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    @JvmField
    val dartExecutor = DartExecutor()
}
