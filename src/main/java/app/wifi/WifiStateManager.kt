/*
 * Holds the shared WiFi state used by the task classes: a lazily fetched WifiManager, a
 * single-threaded IO scope, the receivers and the callback awaiting an answer.
 * groupScanResultsBySsid folds raw scan results into one WifiConfig per network name. The
 * companion keeps the singleton and the application context. It also builds a WifiStatus from the
 * connection info, connectivity capabilities and grouped scan results.
 */
package app.wifi

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import app.listener.WifiListener
import app.receiver.WifiReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import unnamed.WifiConfig
import unnamed.WifiConnectionState
import unnamed.WifiStatus

class WifiStateManager {
    /**
     * The system service is looked up on first access, so appContext must be set by then; later
     * reads reuse that instance.
     */
    private val wifiManagerLazy = lazy {
        appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }
    val wifiManager: WifiManager get() = wifiManagerLazy.value

    // Single-threaded IO scope so WiFi operations run one after another
    val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    var coroutineJob: Job? = null

    var scanReceiver: WifiReceiver? = null
    var stateReceiver: WifiReceiver? = null

    var pendingCallback: WifiCallback? = null

    /**
     * Completes the waiting callback, if any, with the elapsed time and clears it, so a second
     * call does nothing.
     */
    fun resumeWithTimeout(elapsedMillis: Long) {
        pendingCallback?.invoke(Result.success(elapsedMillis))
        pendingCallback = null
    }

    internal fun groupScanResultsBySsid(scanResults: List<ScanResult>): List<WifiConfig> {
        // Entries with a null or empty SSID are dropped before grouping.
        val filteredResults = ArrayList<ScanResult>(scanResults.size).apply {
            for (i in scanResults) if (!i.SSID.isNullOrEmpty()) add(i)
        }

        // Keeps groups in first-seen order, so networks with equal signal stay in scan order after
        // the stable final sort.
        val resultsBySsid = LinkedHashMap<String, MutableList<ScanResult>>()
        for (i in filteredResults) {
            // Quotes are stripped so the key matches the unquoted names of saved configurations.
            val ssid = i.SSID.removeSurrounding("\"")
            resultsBySsid.getOrPut(ssid) { ArrayList<ScanResult>() }.add(i)
        }
        val configuredNetworks = wifiManager.configuredNetworks
        // If two configurations share a name, associateBy keeps the last one.
        val configuredNetworksBySsid = configuredNetworks?.associateBy { wifiConfig ->
            wifiConfig.SSID?.removeSurrounding("\"")
        } ?: emptyMap<String?, WifiConfiguration>()
        val result = ArrayList<WifiConfig>(resultsBySsid.size)
        for ((key, value) in resultsBySsid) {
            // Puts the strongest reading first, so firstResult supplies signal, timestamp and the
            // security check. For example, levels -70, -45 and -60 report -45.
            if (value.size > 1) value.sortByDescending { it.level }
            val firstResult = value.first()
            val configuredNetwork = configuredNetworksBySsid[key]
            // Collects the bracketed capability tokens from every BSSID in the group, without
            // repeats. For example, "[WPA2-PSK-CCMP][ESS]" yields WPA2-PSK-CCMP and ESS.
            val securityModes by lazy {
                value.flatMap { scanResult ->
                    scanResult.capabilities.split("[", "]").filter { it.isNotEmpty() }
                }.distinct()
            }
            // Judged from the strongest entry alone: any capability text containing PSK counts as
            // secured.
            val isSecured by lazy { firstResult.capabilities.contains("PSK") }
            // False when there is no saved configuration.
            val isConfigSecured by lazy {
                configuredNetwork?.allowedKeyManagement?.get(WifiConfiguration.KeyMgmt.WPA_PSK) == true
            }
            val bssids = value.map { i -> i.BSSID }
            val signalStrength = firstResult.level.toLong()
            val frequencies = value.map { freq -> freq.frequency.toLong() }.distinct()
            val lastSeen = firstResult.timestamp
            // A saved network only counts as known when its security matches the scan
            val isKnownNetwork = configuredNetwork != null && isSecured == isConfigSecured
            result.add(
                WifiConfig(
                    ssid = key,
                    bssids = bssids,
                    signalStrength = signalStrength,
                    frequencies = frequencies,
                    securityModes = securityModes,
                    lastSeen = lastSeen,
                    isKnownNetwork = isKnownNetwork
                )
            )
        }
        // Orders networks strongest first; both branches return a new list.
        return when {
            result.size <= 1 -> result.toList()
            else -> result.sortedWith(compareByDescending { it.signalStrength })
        }
    }

    companion object {
        val instance: WifiStateManager by lazy { WifiStateManager() }
        /**
         * Must be assigned before wifiManager or createWifiState is used, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
            internal set
        lateinit var listener: WifiListener

        internal fun createWifiState(
            manager: WifiStateManager,
            connectionState: WifiConnectionState
        ): WifiStatus {
            val wifiInfo = manager.wifiManager.connectionInfo
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(network)
            // Counts as online only when the active network uses WiFi, uses neither cellular nor
            // ethernet, is validated and the given state is CONNECTED. No active network means
            // offline.
            val isValidatedWifi = capabilities?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                !it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                !it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) &&
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                connectionState == WifiConnectionState.CONNECTED
            } ?: false

            // "<unknown ssid>" is what WifiInfo reports when no network name is available, so the
            // status carries no current network.
            if (wifiInfo == null || wifiInfo.ssid == "<unknown ssid>") {
                return WifiStatus(
                    connectionState = connectionState,
                    wifiEnabled = manager.wifiManager.isWifiEnabled,
                    internetOffline = !isValidatedWifi,
                    currentNetwork = null
                )
            }
            val cleanSsid = wifiInfo.ssid?.removeSurrounding("\"")
            // Uses the last stored scan results without starting a scan, so the current network is
            // found only if it appeared in them.
            val cachedResults = manager.groupScanResultsBySsid(
                manager.wifiManager.scanResults ?: emptyList()
            )
            val currentNetworkFromCache = cachedResults.find { it.ssid == cleanSsid }
            return if (currentNetworkFromCache != null) {
                WifiStatus(
                    connectionState = connectionState,
                    wifiEnabled = manager.wifiManager.isWifiEnabled,
                    internetOffline = !isValidatedWifi,
                    currentNetwork = currentNetworkFromCache
                )
            } else {
                // Current network is missing from the scan results: build it from the connection info
                val configuredSsids = manager.wifiManager.configuredNetworks?.mapNotNull { networkConfig ->
                    networkConfig.SSID?.removeSurrounding("\"")
                } ?: emptyList()
                // Signal, BSSID and frequency come from the live connection, and lastSeen is now.
                // The network counts as known if any saved configuration has this name, whatever
                // its security.
                val constructed = WifiConfig(
                    ssid = cleanSsid ?: "",
                    bssids = listOf(wifiInfo.bssid),
                    signalStrength = wifiInfo.rssi.toLong(),
                    frequencies = listOf(wifiInfo.frequency.toLong()),
                    securityModes = listOf("WPA2-PSK"),
                    lastSeen = System.currentTimeMillis(),
                    isKnownNetwork = configuredSsids.contains(cleanSsid)
                )
                WifiStatus(
                    connectionState = connectionState,
                    wifiEnabled = manager.wifiManager.isWifiEnabled,
                    internetOffline = !isValidatedWifi,
                    currentNetwork = constructed
                )
            }
        }

        internal fun resolveNetworkState(
            manager: WifiStateManager,
            intent: Intent
        ): WifiStatus? {
            // Returns null for broadcasts without EXTRA_NETWORK_INFO, and the forwarding classes
            // then deliver nothing.
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: return null
            val state = networkInfo.state
            // Maps each NetworkInfo state to the WifiConnectionState of the same name.
            val wifiState = when (state) {
                NetworkInfo.State.CONNECTED -> createWifiState(manager, WifiConnectionState.CONNECTED)
                NetworkInfo.State.CONNECTING -> createWifiState(manager, WifiConnectionState.CONNECTING)
                NetworkInfo.State.DISCONNECTED -> createWifiState(manager, WifiConnectionState.DISCONNECTED)
                NetworkInfo.State.SUSPENDED -> createWifiState(manager, WifiConnectionState.SUSPENDED)
                NetworkInfo.State.DISCONNECTING -> createWifiState(manager, WifiConnectionState.DISCONNECTING)
                NetworkInfo.State.UNKNOWN -> createWifiState(manager, WifiConnectionState.UNKNOWN)
            }
            return wifiState
        }
    }
}
