// Stand-in for the Flutter engine's API (BasicMessageChannel): only the members that this project calls.
package io.flutter.plugin.common

/** Encodes and decodes with [codec] the messages that cross [messenger] on the channel [name]. */
class BasicMessageChannel<T>(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: MessageCodec<T>
) {
  fun interface MessageHandler<T> {
    fun onMessage(message: T?, reply: Reply<T>)
  }

  fun interface Reply<T> {
    fun reply(reply: T?)
  }

  fun send(message: T?, callback: Reply<T>?) {
    messenger.send(name, codec.encodeMessage(message), callback?.let { c ->
      BinaryMessenger.BinaryReply { c.reply(codec.decodeMessage(it)) }
    })
  }

  /**
   * A handler's exception escapes to the sender here, unlike Flutter, which logs it and replies
   * null.
   */
  fun setMessageHandler(handler: MessageHandler<T>?) {
    messenger.setMessageHandler(name, handler?.let { h ->
      BinaryMessenger.BinaryMessageHandler { message, reply ->
        h.onMessage(codec.decodeMessage(message)) { reply.reply(codec.encodeMessage(it)) }
      }
    })
  }
}
