/*
 * A lone element answers get only for its own key and folds only itself. Removing that key leaves
 * EmptyContext; removing any other key leaves the element unchanged.
 */
package app.context

/** A context of one element, found under its own [key]. */
open class ContextElement(val key: ContextKey) : Context2 {
  override fun minusKey(key: ContextKey): Context2 = if (this.key == key) EmptyContext else this

  override fun get(key: ContextKey): ContextElement? = if (this.key == key) this else null

  override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R = operation(initial, this)
}
