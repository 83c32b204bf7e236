/*
 * Connects the device to the named WiFi network in one of three ways. If the device is already on
 * it, it reports that and stops. If a saved configuration exists and no password was given, it
 * re-enables that configuration. Otherwise it builds a new WPA-PSK or open configuration, adds it
 * and enables it. Reporting steps run on the main dispatcher.
 */
package app.wifi

import android.net.wifi.WifiConfiguration
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConnectToNetwork(
    private val manager: WifiStateManager,
    private val callback: WifiCallback,
    private val ssid: String,
    private val password: String?
) {
    suspend fun run() {
        // Stored before any check, so resumeWithTimeout on the shared manager can still complete
        // it after an early return.
        manager.pendingCallback = callback
        // WifiInfo reports the name wrapped in quotes, so they are stripped before it is compared
        // with the plain ssid.
        val currentSsid = manager.wifiManager.connectionInfo.ssid?.removeSurrounding("\"")
        if (currentSsid == ssid) {
            Log.i("WifiUtils", "Already connected to $ssid")
            withContext(Dispatchers.Main) { LogAlreadyConnected(manager).run() }
            return
        }

        val configuredNetworks = manager.wifiManager.configuredNetworks
        val existingConfig = configuredNetworks?.find { network ->
            val networkSsid = network.SSID?.removeSurrounding("\"")
            networkSsid == ssid
        }
        // A saved network is reused only when no password is given; with a password, a fresh
        // configuration is added so the new key applies.
        if (existingConfig != null && (password.isNullOrEmpty())) {
            manager.wifiManager.enableNetwork(existingConfig.networkId, true)
            return
        }

        val wifiConfig = WifiConfiguration().apply {
            // WifiConfiguration expects the SSID and the pre-shared key inside double quotes.
            SSID = "\"$ssid\""
            if (!password.isNullOrEmpty()) {
                preSharedKey = "\"$password\""
                allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            } else {
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                allowedProtocols.clear()
            }
        }
        val networkId = manager.wifiManager.addNetwork(wifiConfig)
        // addNetwork returns -1 when the system rejects the configuration, and then nothing is
        // enabled.
        if (networkId == -1) {
            withContext(Dispatchers.Main) { AddNetworkFailed(manager).run() }
            return
        }
        manager.wifiManager.enableNetwork(networkId, true)
    }
}
