/*
 * Listening starts the source with a lambda that forwards each change to the sink; cancelling
 * stops the source, so no later change reaches the Dart side.
 */
package unnamed

import audio.VolumeChangeSource
import io.flutter.plugin.common.EventChannel

/** Sends each volume change to the Dart side while it listens. */
class VolumeStreamHandler(private val source: VolumeChangeSource) : EventChannel.StreamHandler {
  override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
    source.start { events.success(it) }
  }

  override fun onCancel(arguments: Any?) {
    source.stop()
  }
}
