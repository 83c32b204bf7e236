/*
 * The provider only delays creating the codec; reading its audioManager would fail the cast.
 */
package unnamed

import provider.AudioManagerProvider

object VolumeControlApiCompanion {
  /** The volume control channels' codec, made on first use. */
  @JvmField
  val codec = AudioManagerProvider { DeviceMessageCodec(0) }
}
