/*
 * The numbers run from CONNECTED at 0 to UNKNOWN at 5.
 */
package unnamed

enum class WifiConnectionState(val value: Int) {
  CONNECTED(0),
  CONNECTING(1),
  DISCONNECTED(2),
  SUSPENDED(3),
  DISCONNECTING(4),
  UNKNOWN(5)
}
