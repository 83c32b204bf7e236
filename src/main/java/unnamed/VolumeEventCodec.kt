/*
 * A single method codec around DeviceMessageCodec(0), created when the object is first used.
 */
package unnamed

import io.flutter.plugin.common.StandardMethodCodec

object VolumeEventCodec {
  @JvmField
  val CODEC = StandardMethodCodec(DeviceMessageCodec(0))
}
