/*
 * Requests a WiFi scan after each interval until the summed intervals reach the limit, then runs
 * ScanTimeout on the main dispatcher. With no limit, it loops until its coroutine is cancelled.
 */
package app.wifi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PeriodicScan(
    private val intervalMillis: Long,
    private val maxSeconds: Long?,
    private val manager: WifiStateManager
) {
    suspend fun run() {
        var totalTime = 0L
        val maxTime = maxSeconds?.times(1000)
        while (true) {
            if (intervalMillis > 0) delay(intervalMillis)
            totalTime += intervalMillis
            // With intervalMillis 5000 and maxSeconds 12, scans run at 5 s and 10 s, and the loop
            // stops at 15 s without scanning.
            if (maxTime != null && totalTime >= maxTime) break
            @Suppress("DEPRECATION")
            manager.wifiManager.startScan()
        }
        withContext(Dispatchers.Main) { ScanTimeout(manager).run() }
    }
}
