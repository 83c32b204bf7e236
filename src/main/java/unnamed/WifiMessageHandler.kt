/*
 * Each instance serves one channel, chosen by the index ExtraPlugin gives it. connect and
 * getScanResults reply later, through the callback, from inside the manager's scope. startScan
 * replies at once and leaves the scan running in a stored job.
 */
package unnamed

import android.util.Log
import app.wifi.ConnectToNetwork
import app.wifi.PeriodicScan
import app.wifi.ScanResultsLoader
import app.wifi.WifiCallback
import app.wifi.WifiStateManager
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import messaging.ReplyWrapper

class WifiMessageHandler(val owner: WifiStateManager, val index: Int) : BasicMessageChannel.MessageHandler<Any?> {
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    // 0 connects, 1 loads the scan results, and anything else starts a periodic scan.
    val args = message as List<*>
    // A success replies its value wrapped; a failure replies the three-item error list.
    val callback: WifiCallback = { result ->
      reply.reply(result.fold({ ReplyWrapper.wrap(it) }, { exception ->
        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
      }))
    }
    when (index) {
      0 -> {
        // The password may be null, as it is for an open network.
        val ssid = args[0] as String
        val password = args[1] as String?
        val start = System.currentTimeMillis()
        owner.scope.launch {
          ConnectToNetwork(owner, callback, ssid, password).run()
          // This receives the time since the message arrived, on the main thread; for example, 250
          // if connecting took 250 ms.
          withContext(Dispatchers.Main) { owner.resumeWithTimeout(System.currentTimeMillis() - start) }
        }
      }
      1 -> owner.scope.launch { ScanResultsLoader(owner, callback).run() }
      else -> {
        val intervalMillis = args[0] as Long
        val maxSeconds = args[1] as Long?
        owner.coroutineJob?.cancel()
        owner.coroutineJob = owner.scope.launch { PeriodicScan(intervalMillis, maxSeconds, owner).run() }
        // The reply does not wait for any scan.
        reply.reply(ReplyWrapper.wrap(null))
      }
    }
  }
}
