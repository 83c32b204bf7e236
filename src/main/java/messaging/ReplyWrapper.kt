/*
 * For example, wrap(null) gives [null], the reply the tests expect from a write.
 */
package messaging

/** A successful reply is the list of its one value. */
object ReplyWrapper {
  fun wrap(value: Any?): List<Any?> = listOf(value)
}
