/*
 * Runs one end-to-end pass over the plugin under Robolectric. It installs the startup asset and
 * attaches CompositePlugin to a binding over an InProcessMessenger. It then acts as Dart on each
 * channel in turn and prints every reply and event. Every wait goes through DartSide.await, which
 * idles the main looper so that broadcasts and posted work reach their receivers, and fails the
 * test after 5 seconds. One context, messenger and plugin serve all steps, and their order
 * matters: each event channel is listened to before the broadcasts that feed it, and both are
 * cancelled before the plugin is detached.
 */
package example

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import app.asset.StartupTask
import app.plugins.CompositePlugin
import app.wifi.WifiStateManager
import io.flutter.embedding.engine.InProcessMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import unnamed.AudioStreamType
import unnamed.DeviceMessageCodec

/**
 * The start: plays the host and the Dart side. Robolectric stands for Android and the in-process
 * messenger for the Flutter engine. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val context = RuntimeEnvironment.getApplication()
    val messenger = InProcessMessenger()
    val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)
    val dart = DartSide(messenger)
    // audio carries the volume channels and wifi the settings and Wi-Fi ones; each is also wrapped
    // in a StandardMethodCodec for its event channel.
    val audio = DeviceMessageCodec(0)
    val wifi = DeviceMessageCodec(1)

    StartupTask(context, 0).run()
    val installed = File(context.filesDir, "startup.bin")
    // Polls until startup.bin holds more than four bytes, then prints its text on one line with "
    // | " between its lines.
    dart.await { installed.length() > 4 }
    println("asset installed: " + installed.readText().trim().replace("\n", " | "))

    val plugin = CompositePlugin()
    plugin.onAttachedToEngine(binding)

    val volume = "dev.flutter.pigeon.volume.VolumeControlApi."
    // Runs max, then set to 4, then read back, so the third print shows the effect of setVolume.
    for (type in listOf(AudioStreamType.MUSIC, AudioStreamType.ALARM)) {
      println("getMaxVolume $type -> " + dart.call(volume + "getMaxVolume", audio, type))
      println("setVolume $type 4 -> " + dart.call(volume + "setVolume", audio, type, 4L))
      println("getVolume $type -> " + dart.call(volume + "getVolume", audio, type))
    }

    val volumeEvents = "dev.flutter.pigeon.volume.VolumeEventApi.onVolumeChanged"
    val volumeCodec = StandardMethodCodec(audio)
    val changes = dart.listen(volumeEvents, volumeCodec)
    // Stream type 99 is a mistake: no such stream exists, so no event is sent for it.
    for ((type, value) in listOf(3 to 9, 99 to 1, 2 to 5)) {
      context.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
        .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", type)
        .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value))
    }
    // Waits for two events only, those of types 3 and 2; the list is printed as it stands at that
    // moment.
    dart.await { changes.size >= 2 }
    println("volume events: $changes")
    dart.cancel(volumeEvents, volumeCodec)

    val settings = "dev.flutter.pigeon.settings.SettingsApi."
    println("write 42 under 7 -> " + dart.call(settings + "write", wifi, 42L, 7L))
    println("write 5 under 8 -> " + dart.call(settings + "write", wifi, 5L, 8L))
    println("read 7 -> " + dart.call(settings + "read", wifi, "7") + ", read 8 -> " + dart.call(settings + "read", wifi, "8"))
    println("write null under 7 -> " + dart.call(settings + "write", wifi, null, 7L))
    println("read 7 -> " + dart.call(settings + "read", wifi, "7"))

    val wifiManager = WifiStateManager.instance.wifiManager
    // Home appears twice, at 2412 and 5200 MHz with different BSSIDs, and Cafe's capabilities list
    // no security, matching its null password below.
    shadowOf(wifiManager).setScanResults(listOf(
      scan("Home", "aa:00", -70, 2412, "[WPA2-PSK-CCMP][ESS]"),
      scan("Cafe", "bb:00", -50, 5180, "[ESS]"),
      scan("Home", "aa:01", -45, 5200, "[WPA2-PSK-CCMP][WPS]")))
    val api = "dev.flutter.pigeon.wifi.WifiApi."
    println("connect Home -> " + dart.call(api + "connect", wifi, "Home", "secret"))
    println("connect Cafe -> " + dart.call(api + "connect", wifi, "Cafe", null))
    println("configured: " + wifiManager.configuredNetworks.map { it.SSID })
    println("getScanResults -> " + dart.call(api + "getScanResults", wifi))
    println("startScan every 300 ms for 1 s -> " + dart.call(api + "startScan", wifi, 300L, 1L))
    // Polls until coroutineJob is null, which this test takes as the end of the periodic scan.
    dart.await { WifiStateManager.instance.coroutineJob == null }
    println("periodic scan finished")

    val wifiEvents = "dev.flutter.pigeon.wifi.WifiEventApi.onWifiChanged"
    val wifiCodec = StandardMethodCodec(wifi)
    val states = dart.listen(wifiEvents, wifiCodec)
    // Each state's event is awaited and removed before the next broadcast, so each print pairs
    // with one state and states is empty afterwards.
    for (state in listOf(NetworkInfo.State.CONNECTING, NetworkInfo.State.DISCONNECTED)) {
      val info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
      context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
      dart.await { states.isNotEmpty() }
      println("state event: " + states.removeAt(0))
    }
    context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    dart.await { states.isNotEmpty() }
    println("scan event: " + states[0])
    dart.cancel(wifiEvents, wifiCodec)

    plugin.onDetachedFromEngine(binding)
    println("detached")
  }

  /**
   * level is in dBm and frequency in MHz, as ScanResult defines them.
   */
  private fun scan(ssid: String, bssid: String, level: Int, frequency: Int, capabilities: String) = ScanResult().apply {
    SSID = ssid
    BSSID = bssid
    this.level = level
    this.frequency = frequency
    this.capabilities = capabilities
  }
}
