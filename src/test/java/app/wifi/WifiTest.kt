/*
 * Runs the Wi-Fi channels end to end against Robolectric's shadow WifiManager and
 * ConnectivityManager. It covers connect, a rejected add, grouped scan results, building the
 * current status, periodic scans and broadcast events. Every test goes through the same
 * WifiStateManager instance, and a test that changes a shadow's behaviour restores it in finally.
 */
package app.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import example.DartSide
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import unnamed.DeviceMessageCodec
import unnamed.WifiConfig
import unnamed.WifiConnectionState
import unnamed.WifiStatus

@RunWith(RobolectricTestRunner::class)
class WifiTest {
  private val context = RuntimeEnvironment.getApplication()
  /**
   * The Dart side is attached when each test's instance is created, before any call below.
   */
  private val dart = DartSide.attach(context)
  private val manager = WifiStateManager.instance
  private val wifi = manager.wifiManager
  private val codec = DeviceMessageCodec(1)
  private val api = "dev.flutter.pigeon.wifi.WifiApi."

  @Test
  fun connectAddsANetworkReenablesASavedOneOrFindsItConnected() {
    // A new secured network is added, and the reply is a one-item list holding a Long.
    assertTrue((dart.call(api + "connect", codec, "Secured", "pw") as List<*>).single() is Long)
    // A null password is accepted for an open network.
    assertTrue(dart.call(api + "connect", codec, "Open", null) is List<*>)
    val secured = saved("Secured")
    // The key is saved in quotes, and the key management follows whether a password was given:
    // WPA_PSK for Secured and NONE for Open.
    assertEquals("\"pw\"", secured.preSharedKey)
    assertTrue(secured.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
    assertTrue(saved("Open").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))

    val count = wifi.configuredNetworks.size
    // A saved SSID with no password is enabled by its existing network id instead of being added
    // again.
    dart.call(api + "connect", codec, "Secured", null)
    assertEquals(secured.networkId, shadowOf(wifi).lastEnabledNetwork.first)
    shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Here") })
    // When the connection info already shows the SSID, connect still replies with a Long and adds
    // no network, so the count taken before both calls still holds.
    assertTrue((dart.call(api + "connect", codec, "Here", "pw") as List<*>).single() is Long)
    assertEquals(count, wifi.configuredNetworks.size)
  }

  @Test
  fun rejectedNetworkRepliesTheErrorList() {
    // The shadow rejects addNetwork, so the reply is the error list and the pending callback is
    // cleared.
    shadowOf(wifi).setAddNetworkFailure()
    try {
      val error = dart.call(api + "connect", codec, "Rejected", "pw") as List<*>
      assertEquals(listOf("IllegalStateException"), error.take(1))
      assertEquals(3, error.size)
      assertNull(manager.pendingCallback)
    } finally {
      // The flag is reset in finally so the rejection does not outlast this test.
      ReflectionHelpers.setField(shadowOf(wifi), "returnAddNetworkFailure", false)
    }
  }

  @Test
  fun scanResultsAreGroupedBySsidStrongestFirst() {
    wifi.addNetwork(WifiConfiguration().apply { SSID = "\"Home\""; allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK) })
    wifi.addNetwork(WifiConfiguration().apply { SSID = "\"Cafe\""; allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE) })
    // Of these five results, the one with an empty SSID is dropped and Home's two BSSIDs are
    // merged.
    shadowOf(wifi).setScanResults(listOf(
      scan("Home", "h1", -70, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "c1", -60, "[WPA2-PSK-CCMP]"),
      scan("", "x1", -10, "[ESS]"), scan("Home", "h2", -45, "[WPA2-PSK-CCMP][WPS]"), scan("Lobby", "l1", -50, "[ESS]")))
    val configs = (dart.call(api + "getScanResults", codec) as List<*>).single() as List<*>
    // Home sorts first at -45, the level of h2, followed by Lobby at -50 and Cafe at -60. Home's
    // security modes are h2's bracketed parts followed by the new one from h1. Its two 2412
    // entries collapse to one frequency. lastSeen is 0 because the results carry no timestamp.
    // Only Home is known: it is saved with WPA_PSK and scanned as WPA2-PSK.
    assertEquals(listOf(
      WifiConfig("Home", listOf("h2", "h1"), -45, listOf(2412L), listOf("WPA2-PSK-CCMP", "WPS", "ESS"), 0, true),
      WifiConfig("Lobby", listOf("l1"), -50, listOf(2412L), listOf("ESS"), 0, false),
      // Saved as open but scanned as secured: not a known network.
      WifiConfig("Cafe", listOf("c1"), -60, listOf(2412L), listOf("WPA2-PSK-CCMP"), 0, false)), configs)
  }

  @Test
  fun currentNetworkComesFromTheScanOrFromTheConnectionInfo() {
    shadowOf(wifi).setScanResults(listOf(scan("Seen", "s1", -40, "[ESS]")))
    shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Seen") })
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
      shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
      shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
    // The connected SSID is in the scan, so currentNetwork is that scan entry. With the validated
    // Wi-Fi capability set, internetOffline is false.
    val fromScan = WifiStateManager.createWifiState(manager, WifiConnectionState.CONNECTED)
    assertEquals(WifiStatus(WifiConnectionState.CONNECTED, true, false,
      WifiConfig("Seen", listOf("s1"), -40, listOf(2412L), listOf("ESS"), 0, false)), fromScan)

    shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
      shadowOf(it).setSSID("Hidden")
      shadowOf(it).setBSSID("hh:01")
    })
    // An SSID missing from the scan makes the state build its network from the connection info, so
    // its only BSSID is hh:01 and it is not known. With DISCONNECTED, the state reports
    // internetOffline even though the capabilities set above are still in place.
    val built = WifiStateManager.createWifiState(manager, WifiConnectionState.DISCONNECTED)
    assertEquals(WifiConnectionState.DISCONNECTED, built.connectionState)
    assertTrue(built.internetOffline)
    assertEquals(listOf("hh:01"), built.currentNetwork!!.bssids)
    assertEquals(false, built.currentNetwork!!.isKnownNetwork)
  }

  @Test
  fun periodicScanStopsAtItsLimitAndANewOneCancelsTheOld() {
    var scans = 0
    // Counts every scan-results broadcast that the periodic scan triggers.
    context.registerReceiver(object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) { scans++ }
    }, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    // A 60 s interval with no limit; the reply comes back at once as [null].
    assertEquals(listOf(null), dart.call(api + "startScan", codec, 60_000L, null))
    val endless = manager.coroutineJob!!
    assertEquals(listOf(null), dart.call(api + "startScan", codec, 100L, 1L))
    // The second startScan cancelled the first job and stored a new one.
    assertTrue(endless.isCancelled)
    assertNotNull(manager.coroutineJob)
    // Waits until the job reference is cleared, which ScanTimeout does.
    dart.await { manager.coroutineJob == null }
    // Scans at 100, 200, ... 900 ms; stops at 1 s.
    assertEquals(9, scans)
  }

  @Test
  fun stateAndScanBroadcastsBecomeEventsWhileListened() {
    // One scanned network and an empty connection info keep the event contents predictable.
    shadowOf(wifi).setScanResults(listOf(scan("Near", "n1", -30, "[ESS]")))
    shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance())
    val channel = "dev.flutter.pigeon.wifi.WifiEventApi.onWifiChanged"
    val methodCodec = StandardMethodCodec(codec)
    val events = dart.listen(channel, methodCodec)
    val info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING)
    // A network-state broadcast carrying CONNECTING info yields one WifiStatus event.
    context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
    dart.await { events.size == 1 }
    // This state broadcast carries no network info and adds no event, so the second event is the
    // scan list.
    context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    dart.await { events.size == 2 }
    assertEquals(WifiConnectionState.CONNECTING, (events[0] as WifiStatus).connectionState)
    assertEquals(listOf("Near"), (events[1] as List<*>).map { (it as WifiConfig).ssid })

    dart.cancel(channel, methodCodec)
    // onCancel unregistered both receivers and cleared the manager's references.
    assertNull(manager.stateReceiver)
    context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    // Gives any stray coroutine time to finish before the count is checked.
    Thread.sleep(100)
    dart.await { true }
    assertEquals(2, events.size)
  }

  /**
   * Saved SSIDs are stored inside quotes.
   */
  private fun saved(ssid: String) = wifi.configuredNetworks.single { it.SSID == "\"$ssid\"" }

  /**
   * Every result uses 2412 MHz, which is why each config lists only 2412.
   */
  private fun scan(ssid: String, bssid: String, level: Int, capabilities: String) = ScanResult().apply {
    SSID = ssid
    BSSID = bssid
    this.level = level
    frequency = 2412
    this.capabilities = capabilities
  }
}
