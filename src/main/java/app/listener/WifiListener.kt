/*
 * One object serves as both the event channel's handler and the callback that receivers report
 * into, and ExtraPlugin stores it as WifiStateManager.listener. onListen keeps the sink and puts
 * both receivers into the manager, and onCancel undoes both.
 */
package app.listener

import android.content.IntentFilter
import android.net.wifi.WifiManager
import app.receiver.WifiReceiver
import app.wifi.WifiStateManager
import io.flutter.plugin.common.EventChannel

/**
 * The Wi-Fi event channel's handler: while the Dart side listens, the state and scan receivers are
 * registered and each successful result's value goes to its sink.
 */
class WifiListener(private val manager: WifiStateManager) : EventChannel.StreamHandler, (Result<Any?>) -> Unit {
  private var sink: EventChannel.EventSink? = null

  /**
   * Failures are dropped, and nothing is sent while no sink is held.
   */
  override fun invoke(result: Result<Any?>) {
    result.onSuccess { sink?.success(it) }
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
    sink = events
    // This static value is set by ExtraPlugin on attach, before this handler is registered.
    val context = WifiStateManager.appContext
    manager.stateReceiver = WifiReceiver(manager).also {
      context.registerReceiver(it, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    }
    manager.scanReceiver = WifiReceiver(manager).also {
      context.registerReceiver(it, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }
  }

  override fun onCancel(arguments: Any?) {
    val context = WifiStateManager.appContext
    manager.stateReceiver?.let { context.unregisterReceiver(it) }
    manager.scanReceiver?.let { context.unregisterReceiver(it) }
    // The references are cleared so the manager no longer holds unregistered receivers; results
    // that arrive after this point find no sink.
    manager.stateReceiver = null
    manager.scanReceiver = null
    sink = null
  }
}
