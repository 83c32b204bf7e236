/*
 * Immutable keyed contexts: plus rebuilds the left side by folding the right side's elements into
 * it one at a time.
 */
package app.context

/** A set of elements, at most one per key. */
interface Context2 {
  /** The elements of both, those of [context] replacing any with the same key. */
  operator fun plus(context: Context2): Context2 =
    if (context === EmptyContext) this else context.fold(this) { acc, element ->
      val removed = acc.minusKey(element.key)
      // Each incoming element first drops any element with its key and then goes last, so (a + b)
      // + a2 gives [b, a2].
      if (removed === EmptyContext) element else ContextChain(removed, element)
    }

  fun minusKey(key: ContextKey): Context2

  operator fun get(key: ContextKey): ContextElement?

  fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R
}
