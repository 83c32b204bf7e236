/*
 * value lists the four fields in order; currentNetwork may be null.
 */
package unnamed

data class WifiStatus(
  val connectionState: WifiConnectionState,
  val wifiEnabled: Boolean,
  val internetOffline: Boolean,
  val currentNetwork: WifiConfig?
) {
  val value: List<Any?> get() = listOf(connectionState, wifiEnabled, internetOffline, currentNetwork)
}
