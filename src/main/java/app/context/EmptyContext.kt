/*
 * The neutral context: adding to it returns the other side as it is, and fold never calls the
 * operation.
 */
package app.context

object EmptyContext : Context2 {
  override fun plus(context: Context2): Context2 = context

  override fun minusKey(key: ContextKey): Context2 = this

  override fun get(key: ContextKey): ContextElement? = null

  override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R = initial

  override fun toString(): String = "EmptyContext"
}
