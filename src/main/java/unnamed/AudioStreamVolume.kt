/*
 * value lists the type first and then the volume.
 */
package unnamed

data class AudioStreamVolume(val type: AudioStreamType, val volume: Long) {
  val value: List<Any?> get() = listOf(type, volume)
}
