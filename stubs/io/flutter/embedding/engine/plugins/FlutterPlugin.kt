// Stand-in for the Flutter engine's API (FlutterPlugin): only the members that this project calls.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
  fun onAttachedToEngine(binding: FlutterPluginBinding)

  fun onDetachedFromEngine(binding: FlutterPluginBinding)

  /** What the engine hands a plugin: the application context and the messenger to Dart. */
  class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)
}
