/*
 * Serves three AudioManager calls over a channel selected by `index`: 0 reads a stream's current
 * volume, 1 reads its maximum, and any other value sets it. Every branch catches any Throwable and
 * replies with either the wrapped result or a three-string error list.
 */
package unnamed

import android.media.AudioManager
import android.util.Log
import audio.AudioChannelHolder
import io.flutter.plugin.common.BasicMessageChannel
import messaging.ReplyWrapper

class VolumeMessageHandler(val owner: AudioChannelHolder, val index: Int) : BasicMessageChannel.MessageHandler<Any?> {
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    when (index) {
      0 -> {
        // The first item must already be an `AudioStreamType` object, so the channel's codec has
        // to decode tag 129 in audio mode.
        val type = (message as List<*>)[0] as AudioStreamType
        run {
          val wrapped = try {
            // The Int volume is widened to Long to match the integer type the codec writes.
            ReplyWrapper.wrap(owner.holder.provider.audioManager.getStreamVolume(type.value).toLong())
          } catch (exception: Throwable) {
            listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
          }
          reply.reply(wrapped)
        }
      }
      1 -> {
        val type = (message as List<*>)[0] as AudioStreamType
        run {
          val wrapped = try {
            ReplyWrapper.wrap(owner.holder.provider.audioManager.getStreamMaxVolume(type.value).toLong())
          } catch (exception: Throwable) {
            listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
          }
          reply.reply(wrapped)
        }
      }
      else -> {
        val args = message as List<*>
        val type = args[0] as AudioStreamType
        // The volume arrives as a Long and is narrowed with `toInt` before being passed to
        // AudioManager.
        val volume = args[1] as Long
        run {
          val wrapped = try {
            // `FLAG_SHOW_UI` asks the system to display its volume panel when the change is
            // applied.
            owner.holder.provider.audioManager.setStreamVolume(type.value, volume.toInt(), AudioManager.FLAG_SHOW_UI)
            ReplyWrapper.wrap(null)
          } catch (exception: Throwable) {
            listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
          }
          reply.reply(wrapped)
        }
      }
    }
  }
}
