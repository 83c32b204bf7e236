/*
 * Passes the scanned networks to the callback as one successful result.
 */
package app.wifi

import unnamed.WifiConfig

class DeliverScanResults(private val callback: WifiCallback, private val configs: List<WifiConfig>) {
  fun run() = callback(Result.success(configs))
}
