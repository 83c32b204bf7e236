/*
 * Reads the latest scan results, treating null as an empty list. It groups them into one
 * WifiConfig per network name through the manager and delivers the list on the main dispatcher.
 */
package app.wifi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanResultsLoader(
    private val manager: WifiStateManager,
    private val callback: WifiCallback
) {
    suspend fun run() {
        val scanResults = manager.wifiManager.scanResults
        val configs = manager.groupScanResultsBySsid(scanResults ?: emptyList())
        withContext(Dispatchers.Main) { DeliverScanResults(callback, configs).run() }
    }
}
