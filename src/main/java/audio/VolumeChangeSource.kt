/*
 * start builds one receiver around onChange and registers it for the volume broadcast, and stop
 * unregisters it and forgets it. Each broadcast's stream number is matched against AudioStreamType
 * values, and the volume is widened to Long.
 */
package audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import unnamed.AudioStreamType
import unnamed.AudioStreamVolume

/**
 * While started, hears the system's volume broadcast and hands on each change of a known stream
 * type; other stream types are skipped.
 */
class VolumeChangeSource(private val context: Context) {
  private var receiver: BroadcastReceiver? = null

  fun start(onChange: (AudioStreamVolume) -> Unit) {
    receiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without this extra yields -1, which no AudioManager stream constant equals,
        // so the broadcast is ignored.
        val raw = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
        val type = AudioStreamType.values().firstOrNull { it.value == raw } ?: return
        // A missing volume reads as 0.
        onChange(AudioStreamVolume(type, intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0).toLong()))
      }
    }
    context.registerReceiver(receiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
  }

  /**
   * Calling stop before start, or calling it twice, does nothing because the reference is null.
   */
  fun stop() {
    receiver?.let { context.unregisterReceiver(it) }
    receiver = null
  }
}
