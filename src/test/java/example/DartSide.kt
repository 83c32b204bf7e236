/*
 * Plays Dart's end of an InProcessMessenger so a test can drive the plugin's channels as Dart
 * would. call sends its arguments as one list and blocks in await until the first reply lands.
 * listen sets its handler on the Dart end before sending "listen", so events sent straight back
 * are not missed. await idles Robolectric's main looper on every pass so that work posted there
 * runs, and throws IllegalStateException after 5 seconds.
 */
package example

import android.content.Context
import android.os.Looper
import app.plugins.CompositePlugin
import io.flutter.embedding.engine.InProcessMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodCodec
import java.util.Collections
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side over the in-process messenger, running the main looper while it waits. */
class DartSide(private val messenger: InProcessMessenger) {
  fun call(channel: String, codec: MessageCodec<Any?>, vararg args: Any?): Any? {
    val replies = Collections.synchronizedList(ArrayList<Any?>())
    BasicMessageChannel(messenger.dart, channel, codec).send(args.toList()) { replies.add(it) }
    await { replies.isNotEmpty() }
    return replies[0]
  }

  /** Listens on the event channel; the list fills with its events. */
  fun listen(channel: String, codec: MethodCodec): MutableList<Any?> {
    val events = Collections.synchronizedList(ArrayList<Any?>())
    messenger.dart.setMessageHandler(channel) { message, _ -> events.add(codec.decodeEnvelope(message)) }
    messenger.dart.send(channel, codec.encodeMethodCall(MethodCall("listen", null)), null)
    return events
  }

  fun cancel(channel: String, codec: MethodCodec) =
    messenger.dart.send(channel, codec.encodeMethodCall(MethodCall("cancel", null)), null)

  fun await(condition: () -> Boolean) {
    // Polls every 5 ms. The condition is checked before the deadline, so one that turns true on
    // the last pass still passes.
    val end = System.currentTimeMillis() + 5000
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      check(System.currentTimeMillis() < end) { "Nothing came in time" }
      Thread.sleep(5)
    }
  }

  companion object {
    /** Attaches CompositePlugin to a new engine binding, as the engine does. */
    fun attach(context: Context): DartSide {
      val messenger = InProcessMessenger()
      CompositePlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, messenger))
      return DartSide(messenger)
    }
  }
}
