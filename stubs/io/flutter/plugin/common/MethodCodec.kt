// Stand-in for the Flutter engine's API (MethodCodec): only the members that this project calls.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MethodCodec {
  fun encodeMethodCall(methodCall: MethodCall): ByteBuffer?

  fun decodeMethodCall(methodCall: ByteBuffer?): MethodCall

  fun encodeSuccessEnvelope(result: Any?): ByteBuffer?

  fun decodeEnvelope(envelope: ByteBuffer?): Any?
}
