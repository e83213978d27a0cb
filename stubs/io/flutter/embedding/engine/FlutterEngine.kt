// Stand-in for the Flutter engine: it holds only the messenger that the Dart side talks through.
package io.flutter.embedding.engine

import unnamed.Messenger

class FlutterEngine {
    @JvmField
    val messenger = Messenger()
}
