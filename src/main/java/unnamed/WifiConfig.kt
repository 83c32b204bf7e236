/*
 * value lists the fields in constructor order. In the scan test, Home's BSSIDs appear strongest
 * first and signalStrength is the strongest level, -45.
 */
package unnamed

/** One network from a scan, all its BSSIDs grouped under its SSID. */
data class WifiConfig(
  val ssid: String,
  val bssids: List<String>,
  val signalStrength: Long,
  val frequencies: List<Long>,
  val securityModes: List<String>,
  val lastSeen: Long,
  val isKnownNetwork: Boolean
) {
  val value: List<Any?> get() = listOf(ssid, bssids, signalStrength, frequencies, securityModes, lastSeen, isKnownNetwork)
}
