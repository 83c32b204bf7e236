/*
 * Turns a network-state broadcast into a WifiStatus through the manager and hands it to
 * DeliverNetworkStateLogged on the main dispatcher. A broadcast without network info is dropped.
 */
package app.wifi

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ForwardNetworkUpdate(
    private val manager: WifiStateManager,
    private val intent: Intent,
    private val callback: WifiCallback
) {
    suspend fun run() {
        val state = WifiStateManager.resolveNetworkState(manager, intent)
        if (state != null) {
            withContext(Dispatchers.Main) { DeliverNetworkStateLogged(callback, state).run() }
        }
    }
}
