/*
 * Logs the state, then passes it to the callback as a success.
 */
package app.wifi

import android.util.Log
import unnamed.WifiStatus

class DeliverNetworkStateLogged(private val callback: WifiCallback, private val state: WifiStatus) {
  fun run() {
    Log.i("WifiUtils", "Network state: $state")
    callback(Result.success(state))
  }
}
