/*
 * On attach, stores the application context in WifiStateManager, creates the single WifiListener
 * and publishes it as the static listener, then registers the channel handlers by name. Each
 * handler receives the index of its name in its list, and that index selects its operation.
 */
package extra

import app.listener.WifiListener
import app.wifi.WifiStateManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.StandardMethodCodec
import settings.SettingsStore
import unnamed.DeviceMessageCodec
import unnamed.SettingsMessageHandler
import unnamed.WifiMessageHandler

/** Registers the Wi-Fi channels, the Wi-Fi event channel and the settings channels. */
class ExtraPlugin : FlutterPlugin {
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val messenger = binding.binaryMessenger
    // This is set first because the listener and the receivers read this static context.
    WifiStateManager.appContext = binding.applicationContext
    val manager = WifiStateManager.instance
    val listener = WifiListener(manager)
    WifiStateManager.listener = listener
    // One codec serves the Wi-Fi and settings message channels and, wrapped in a method codec, the
    // event channel.
    val codec = DeviceMessageCodec(1)
    // connect gets 0, getScanResults gets 1 and startScan gets 2, which WifiMessageHandler handles
    // in its else branch.
    listOf("connect", "getScanResults", "startScan").forEachIndexed { index, name ->
      BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.wifi.WifiApi.$name", codec)
        .setMessageHandler(WifiMessageHandler(manager, index))
    }
    EventChannel(messenger, "dev.flutter.pigeon.wifi.WifiEventApi.onWifiChanged", StandardMethodCodec(codec))
      .setStreamHandler(listener)
    val store = SettingsStore(binding.applicationContext)
    listOf("read", "write").forEachIndexed { index, name ->
      BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.settings.SettingsApi.$name", codec)
        .setMessageHandler(SettingsMessageHandler(store, index))
    }
  }

  /**
   * Detaching unregisters nothing and leaves the static context and listener in place.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
