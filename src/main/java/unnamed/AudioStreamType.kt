/*
 * value holds the platform's stream constant. VolumeChangeSource matches broadcast stream numbers
 * against it and drops any number that no entry holds.
 */
package unnamed

import android.media.AudioManager

/** An audio stream, sent as AudioManager's stream number. */
enum class AudioStreamType(val value: Int) {
  VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
  SYSTEM(AudioManager.STREAM_SYSTEM),
  RING(AudioManager.STREAM_RING),
  MUSIC(AudioManager.STREAM_MUSIC),
  ALARM(AudioManager.STREAM_ALARM),
  NOTIFICATION(AudioManager.STREAM_NOTIFICATION),
  DTMF(AudioManager.STREAM_DTMF),
  ACCESSIBILITY(AudioManager.STREAM_ACCESSIBILITY)
}
