/*
 * Only logs the current SSID; it answers no callback.
 */
package app.wifi

import android.util.Log

class LogAlreadyConnected(private val manager: WifiStateManager) {
  fun run() {
    Log.i("WifiUtils", "Already connected: " + manager.wifiManager.connectionInfo.ssid)
  }
}
