/*
 * Answers a channel message by reading a setting (`index` 0) or writing one (any other index). The
 * reply is either the wrapped result or a list of three strings: the exception class name, its
 * text, and its cause with the stack trace.
 */
package unnamed

import android.util.Log
import settings.SettingsStore
import io.flutter.plugin.common.BasicMessageChannel
import messaging.ReplyWrapper

class SettingsMessageHandler(val owner: SettingsStore, val index: Int) : BasicMessageChannel.MessageHandler<Any?> {
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    if (index == 0) {
      val key = (message as List<*>)[0] as String
      run {
        val wrapped = try {
          ReplyWrapper.wrap(owner.read(key))
        } catch (exception: Throwable) {
          listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
        }
        reply.reply(wrapped)
      }
    } else {
      // The write message is laid out as [value, key]. The value may be null, but the key may not.
      val value = (message as List<*>)[0] as Long?
      val key = message[1] as Long
      run {
        val wrapped = try {
          owner.write(value, key)
          ReplyWrapper.wrap(null)
        } catch (exception: Throwable) {
          listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
        }
        reply.reply(wrapped)
      }
    }
  }
}
