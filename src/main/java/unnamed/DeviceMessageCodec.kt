/*
 * Extends Flutter's standard codec with custom tag bytes. `writeValue` emits a tag and then
 * recursively writes the object's `value`. `readValueOfType` reads the following value and
 * rebuilds the object from it. Enums travel as integers matched on their `value`, and structured
 * types travel as lists read by position. Tags and values the codec does not handle pass to the
 * standard codec.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * `mode` picks the type set. 0 is audio types and anything else is Wi-Fi types. Tags
 * 129–131 are reused across modes, so both ends must use the same mode.
 */
class DeviceMessageCodec(val mode: Int) : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return if (mode == 0) {
            when (type) {
                // The wire Long is narrowed to Int and matched against each enum value. For
                // example, raw 3 yields the first `AudioStreamType` whose value is 3, and an
                // unmatched number gives null instead of throwing.
                129.toByte() -> (readValue(buffer) as Long?)?.let { raw -> AudioStreamType.values().firstOrNull { it.value == raw.toInt() } }
                130.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.run {
                        // This `return` leaves `readValueOfType` directly. If the read value is
                        // not a list, the `run` is skipped and the method returns null.
                        return AudioStreamVolume(this[0] as AudioStreamType, this[1] as Long)
                    }
                }
                else -> super.readValueOfType(type, buffer)
            }
        } else {
            when (type) {
                129.toByte() -> return (readValue(buffer) as Long?)?.let { raw -> WifiConnectionState.values().firstOrNull { it.value == raw.toInt() } }
                130.toByte() -> {
                    return (readValue(buffer) as? List<Any?>)?.run {
                        // Fields are taken by list position, so the indices must follow the
                        // writer's order exactly.
                        WifiConfig(
                            this[0] as String,
                            this[1] as List<String>,
                            this[2] as Long,
                            this[3] as List<Long>,
                            this[4] as List<String>,
                            this[5] as Long,
                            this[6] as Boolean
                        )
                    }
                }
                131.toByte() -> {
                    (readValue(buffer) as? List<Any?>)?.run {
                        return WifiStatus(
                            this[0] as WifiConnectionState,
                            this[1] as Boolean,
                            this[2] as Boolean,
                            this[3] as WifiConfig?
                        )
                    }
                }
                else -> super.readValueOfType(type, buffer)
            }
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        if (mode == 0) {
            when (value) {
                is AudioStreamType -> {
                    stream.write(129)
                    // The recursive call encodes the payload through this codec again, so nested
                    // custom types get their own tags.
                    writeValue(stream, value.value)
                }
                is AudioStreamVolume -> {
                    stream.write(130)
                    writeValue(stream, value.value)
                }
                else -> super.writeValue(stream, value)
            }
        } else {
            when (value) {
                is WifiConnectionState -> {
                    stream.write(129)
                    writeValue(stream, value.value)
                }
                is WifiConfig -> {
                    stream.write(130)
                    writeValue(stream, value.value)
                }
                is WifiStatus -> {
                    stream.write(131)
                    writeValue(stream, value.value)
                }
                else -> super.writeValue(stream, value)
            }
        }
    }
}
