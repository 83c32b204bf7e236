// Stand-in for the Flutter engine's API (StandardMessageCodec), with a byte layout of its own.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Each value is a tag byte and its content, little-endian: null, true, false, an Int, a Long, a
 * UTF-8 String and a List. Integers read back as Long. List elements go through [writeValue] and
 * [readValue], so a subclass's own tags (128 and up) nest in lists.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
  /**
   * A null message becomes a one-byte buffer here, unlike Flutter, which returns null.
   */
  override fun encodeMessage(message: Any?): ByteBuffer? {
    val stream = ByteArrayOutputStream()
    writeValue(stream, message)
    return ByteBuffer.wrap(stream.toByteArray())
  }

  /**
   * Trailing bytes are ignored, unlike Flutter, which rejects them as corrupted.
   */
  override fun decodeMessage(message: ByteBuffer?): Any? =
    message?.let { readValue(it.order(ByteOrder.LITTLE_ENDIAN)) }

  open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // Doubles and maps throw here, though Flutter's codec encodes them.
    when (value) {
      null -> stream.write(NULL)
      true -> stream.write(TRUE)
      false -> stream.write(FALSE)
      is Int -> { stream.write(INT); writeBytes(stream, value.toLong(), 4) }
      is Long -> { stream.write(LONG); writeBytes(stream, value, 8) }
      is String -> {
        val bytes = value.toByteArray(Charsets.UTF_8)
        stream.write(STRING)
        writeBytes(stream, bytes.size.toLong(), 4)
        stream.write(bytes)
      }
      is List<*> -> {
        stream.write(LIST)
        writeBytes(stream, value.size.toLong(), 4)
        for (element in value) writeValue(stream, element)
      }
      else -> throw IllegalArgumentException("Unsupported value: $value")
    }
  }

  fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

  open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
    NULL -> null
    TRUE -> true
    FALSE -> false
    INT -> buffer.int.toLong()
    LONG -> buffer.long
    STRING -> ByteArray(buffer.int).also { buffer.get(it) }.toString(Charsets.UTF_8)
    LIST -> List(buffer.int) { readValue(buffer) }
    else -> throw IllegalArgumentException("Message corrupted: type $type")
  }

  private fun writeBytes(stream: ByteArrayOutputStream, value: Long, count: Int) {
    for (i in 0 until count) stream.write((value shr (8 * i)).toInt() and 0xFF)
  }

  private companion object {
    const val NULL = 0
    const val TRUE = 1
    const val FALSE = 2
    const val INT = 3
    const val LONG = 4
    const val STRING = 5
    const val LIST = 6
  }
}
