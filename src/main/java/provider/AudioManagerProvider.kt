/*
 * The initializer runs on the first read of value; audioManager fails if that value is not an
 * AudioManager.
 */
package provider

import android.media.AudioManager

/** A value created on first use; [audioManager] is its view as an AudioManager. */
class AudioManagerProvider(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer) {
  val audioManager: AudioManager get() = value as AudioManager
}
