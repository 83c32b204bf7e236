/*
 * Reads take the key as text, while writes take a Long key and store it under its decimal text, so
 * write(42, 7) is found by read("7").
 */
package settings

import android.content.Context

/** Values kept in SharedPreferences under the text of their key. */
class SettingsStore(context: Context) {
  private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

  /**
   * contains is checked first so that an absent key gives null, not 0.
   */
  fun read(key: String): Long? = if (preferences.contains(key)) preferences.getLong(key, 0) else null

  fun write(value: Long?, key: Long) {
    val editor = preferences.edit()
    if (value == null) editor.remove(key.toString()) else editor.putLong(key.toString(), value)
    editor.apply()
  }
}
