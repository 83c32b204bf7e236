/*
 * Drives the volume, settings and codec paths through channel names, the way the Dart side would.
 * It also checks the message handler and the codec directly.
 */
package app.plugins

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.AudioManager
import audio.AudioChannelHolder
import core.ContextHolder
import example.DartSide
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AudioStreamType
import unnamed.AudioStreamVolume
import unnamed.DeviceMessageCodec
import unnamed.VolumeMessageHandler

@RunWith(RobolectricTestRunner::class)
class CompositePluginTest {
  private val context = RuntimeEnvironment.getApplication()
  private val audio = DeviceMessageCodec(0)
  /**
   * Method names are appended to this prefix.
   */
  private val volume = "dev.flutter.pigeon.volume.VolumeControlApi."

  @Test
  fun attachRegistersBothPluginsChannels() {
    val dart = DartSide.attach(context)
    // A key that was never written reads back as [null].
    assertEquals(listOf(null), dart.call("dev.flutter.pigeon.settings.SettingsApi.read", audio, "unset"))
    assertEquals(listOf(15L), dart.call(volume + "getMaxVolume", audio, AudioStreamType.MUSIC))
    // A name with no handler gets a null reply.
    assertNull(dart.call("dev.flutter.pigeon.volume.VolumeControlApi.unknown", audio))
  }

  @Test
  fun volumeIsSetAndRead() {
    val dart = DartSide.attach(context)
    assertEquals(listOf(null), dart.call(volume + "setVolume", audio, AudioStreamType.ALARM, 3L))
    // The value that was set reads back both through the channel and through AudioManager itself.
    assertEquals(listOf(3L), dart.call(volume + "getVolume", audio, AudioStreamType.ALARM))
    val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    assertEquals(3, manager.getStreamVolume(AudioManager.STREAM_ALARM))
  }

  @Test
  fun failingAudioManagerCallRepliesTheErrorList() {
    // With a null system service, the handler's AudioManager call fails with NullPointerException.
    // The handler then replies with a three-item error list that starts with the exception's class
    // name.
    val noAudio = object : ContextWrapper(context) {
      override fun getSystemService(name: String): Any? = null
    }
    val replies = ArrayList<Any?>()
    VolumeMessageHandler(AudioChannelHolder(8, ContextHolder(noAudio)), 0)
      .onMessage(listOf(AudioStreamType.RING), BasicMessageChannel.Reply { replies.add(it) })
    val error = replies.single() as List<*>
    assertEquals(3, error.size)
    assertEquals("NullPointerException", error[0])
  }

  @Test
  fun codecRoundTripsAudioTypesNestedInLists() {
    val message = listOf(AudioStreamVolume(AudioStreamType.RING, 4L), AudioStreamType.NOTIFICATION, "x", 7)
    // The Int 7 comes back as 7L, while the enums and AudioStreamVolume survive being nested in
    // the list.
    assertEquals(listOf(AudioStreamVolume(AudioStreamType.RING, 4L), AudioStreamType.NOTIFICATION, "x", 7L),
      audio.decodeMessage(audio.encodeMessage(message)))
    // A stream number that no type has decodes to null.
    val unknown = ByteArrayOutputStream().apply { write(129); audio.writeValue(this, 99) }
    assertNull(audio.decodeMessage(ByteBuffer.wrap(unknown.toByteArray())))
  }

  @Test
  fun volumeChangesReachTheDartSideWhileListened() {
    val dart = DartSide.attach(context)
    val channel = "dev.flutter.pigeon.volume.VolumeEventApi.onVolumeChanged"
    val codec = StandardMethodCodec(audio)
    val events = dart.listen(channel, codec)
    // Stream number 99 matches no AudioStreamType, so only the MUSIC change becomes an event.
    broadcastVolume(99, 2)
    broadcastVolume(AudioManager.STREAM_MUSIC, 6)
    dart.await { events.isNotEmpty() }
    assertEquals(listOf(AudioStreamVolume(AudioStreamType.MUSIC, 6L)), events)
    dart.cancel(channel, codec)
    // After cancel the receiver is gone, so this change never arrives.
    broadcastVolume(AudioManager.STREAM_RING, 1)
    dart.await { true }
    assertEquals(1, events.size)
  }

  @Test
  fun settingsAreWrittenReadAndRemoved() {
    val dart = DartSide.attach(context)
    val settings = "dev.flutter.pigeon.settings.SettingsApi."
    // write takes the value and then the Long key, and read finds the value under the key's text.
    assertEquals(listOf(null), dart.call(settings + "write", audio, 42L, 7L))
    assertEquals(listOf(42L), dart.call(settings + "read", audio, "7"))
    // Writing null removes the preference rather than storing a value.
    dart.call(settings + "write", audio, null, 7L)
    assertEquals(listOf(null), dart.call(settings + "read", audio, "7"))
    assertEquals(false, context.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("7"))
  }

  /**
   * Sets the two extras that VolumeChangeSource reads.
   */
  private fun broadcastVolume(type: Int, value: Int) = context.sendBroadcast(
    Intent("android.media.VOLUME_CHANGED_ACTION")
      .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", type)
      .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value))
}
