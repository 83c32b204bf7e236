/*
 * If no callback is pending, the call does nothing except clear an already empty field.
 */
package app.wifi

/** Answers the pending callback with an error and clears it, so no later answer follows. */
class AddNetworkFailed(private val manager: WifiStateManager) {
  fun run() {
    manager.pendingCallback?.invoke(Result.failure(IllegalStateException("addNetwork was rejected")))
    manager.pendingCallback = null
  }
}
