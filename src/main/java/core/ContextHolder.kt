/*
 * The primary constructor only keeps the context; the secondary one also records the scope and
 * refuses a scope it has seen before.
 */
package core

import android.content.Context
import errors.CreationException
import provider.AudioManagerProvider

/** Holds the application context; its provider gives the AudioManager on first use. */
class ContextHolder(val context: Context) {
  /**
   * The lambda runs on first access; if the context returns null, reading audioManager throws
   * NullPointerException.
   */
  val provider = AudioManagerProvider { context.getSystemService(Context.AUDIO_SERVICE) }

  /** One holder per scope: the scope goes into the cache, and a scope already there is refused. */
  @Throws(CreationException::class)
  constructor(context: Context, scope: Any?, cache: LinkedHashSet<Any?>) : this(context) {
    // add returns false for a repeat, including a repeated null, and the set keeps insertion
    // order.
    if (!cache.add(scope)) throw CreationException("A holder already exists for scope $scope")
  }
}
