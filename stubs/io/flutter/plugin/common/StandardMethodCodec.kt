// Stand-in for the Flutter engine's API (StandardMethodCodec), with a layout of its own.
package io.flutter.plugin.common

import java.nio.ByteBuffer

/** A call is the list [method, arguments]; a success envelope is the list [result]. */
class StandardMethodCodec(private val messageCodec: StandardMessageCodec) : MethodCodec {
  override fun encodeMethodCall(methodCall: MethodCall): ByteBuffer? =
    messageCodec.encodeMessage(listOf(methodCall.method, methodCall.arguments))

  override fun decodeMethodCall(methodCall: ByteBuffer?): MethodCall {
    val call = messageCodec.decodeMessage(methodCall) as List<*>
    return MethodCall(call[0] as String, call[1])
  }

  override fun encodeSuccessEnvelope(result: Any?): ByteBuffer? = messageCodec.encodeMessage(listOf(result))

  /**
   * Error envelopes don't exist here; Flutter's codec decodes them by throwing FlutterException.
   */
  override fun decodeEnvelope(envelope: ByteBuffer?): Any? = (messageCodec.decodeMessage(envelope) as List<*>).single()
}
