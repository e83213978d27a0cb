/*
 * Hosts the Flutter engine and ties one AudioRouteManager to its life: built on the engine's
 * binary messenger when the engine is configured, then disposed and dropped before the engine is
 * cleaned up.
 */
package com.roomsyria.chat

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import unnamed.AudioRouteManager

class MainActivity : FlutterActivity() {
    private var audioRouteManager: AudioRouteManager? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        audioRouteManager = AudioRouteManager(this, flutterEngine.dartExecutor.binaryMessenger)
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        audioRouteManager?.dispose()
        audioRouteManager = null
        super.cleanUpFlutterEngine(flutterEngine)
    }
}
