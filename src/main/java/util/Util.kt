/*
 * fail only builds the exception, so the caller has to throw it.
 */
package util

object Util {
  @JvmStatic
  fun concat(first: String, second: String): String = first + second

  /** The error for an entry that should not be there. */
  @JvmStatic
  fun fail(entry: Any?): IllegalStateException = IllegalStateException("Unexpected entry: $entry")
}
