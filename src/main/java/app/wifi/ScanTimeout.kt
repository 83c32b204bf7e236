/*
 * Clears the reference only; the job itself is not cancelled here.
 */
package app.wifi

/** The periodic scan reached its limit: no scan job runs any more. */
class ScanTimeout(private val manager: WifiStateManager) {
  fun run() {
    manager.coroutineJob = null
  }
}
