/*
 * The state receiver and the scan receiver are the same class; the intent's action chooses the
 * work, which runs in the manager's scope, so onReceive returns at once.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import app.wifi.ForwardNetworkUpdateLogged
import app.wifi.ScanResultsLoader
import app.wifi.WifiStateManager
import kotlinx.coroutines.launch

/** Hands a network-state broadcast or a scan-results broadcast on to the listener. */
class WifiReceiver(private val manager: WifiStateManager) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // The callback is the static listener as it stands when the broadcast arrives.
    val listener = WifiStateManager.listener
    manager.scope.launch {
      if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
        ForwardNetworkUpdateLogged(manager, intent, listener).run()
      } else {
        ScanResultsLoader(manager, listener).run()
      }
    }
  }
}
