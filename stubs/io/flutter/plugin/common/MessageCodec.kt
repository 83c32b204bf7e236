// Stand-in for the Flutter engine's API (MessageCodec): only the members that this project calls.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
  fun encodeMessage(message: T?): ByteBuffer?

  fun decodeMessage(message: ByteBuffer?): T?
}
