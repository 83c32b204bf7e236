// Stand-in for the Flutter engine's API (BinaryMessenger): only the members that this project calls.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface BinaryMessenger {
  fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

  fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

  fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
  }

  fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
  }
}
