// Stand-in for the Flutter engine's API (EventChannel): only the members that this project calls.
package io.flutter.plugin.common

/**
 * The Dart side sends the method call "listen" or "cancel" on [name]; while listened to, each event
 * goes back to it on [name] as a success envelope.
 */
class EventChannel(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: MethodCodec
) {
  interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink)

    fun onCancel(arguments: Any?)
  }

  fun interface EventSink {
    fun success(event: Any?)
  }

  fun setStreamHandler(handler: StreamHandler?) {
    messenger.setMessageHandler(name, handler?.let { h ->
      BinaryMessenger.BinaryMessageHandler { message, reply ->
        val call = codec.decodeMethodCall(message)
        // The sink here keeps sending after cancel, unlike Flutter's, which then drops events.
        when (call.method) {
          "listen" -> h.onListen(call.arguments) { messenger.send(name, codec.encodeSuccessEnvelope(it), null) }
          "cancel" -> h.onCancel(call.arguments)
          else -> return@BinaryMessageHandler reply.reply(null)
        }
        reply.reply(codec.encodeSuccessEnvelope(null))
      }
    })
  }
}
