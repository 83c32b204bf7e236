// Stand-in for the Flutter engine: an in-process messenger that plays the engine and the Dart side.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

/**
 * The platform side uses this messenger as the engine's; [dart] is the Dart side's end. A message
 * sent on one end reaches the handler that the other end set for its channel, or gets a null reply.
 */
class InProcessMessenger : BinaryMessenger {
  private val platformHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
  private val dartHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

  val dart: BinaryMessenger = End(platformHandlers, dartHandlers)
  private val platform: BinaryMessenger = End(dartHandlers, platformHandlers)

  override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) =
    platform.send(channel, message, callback)

  override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) =
    platform.setMessageHandler(channel, handler)

  private class End(
    private val peer: Map<String, BinaryMessenger.BinaryMessageHandler>,
    private val own: MutableMap<String, BinaryMessenger.BinaryMessageHandler>
  ) : BinaryMessenger {
    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
      val handler = synchronized(peer) { peer[channel] }
      if (handler == null) callback?.reply(null)
      else handler.onMessage(message, callback ?: BinaryMessenger.BinaryReply {})
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
      synchronized(own) { if (handler == null) own.remove(channel) else own[channel] = handler }
    }
  }
}
