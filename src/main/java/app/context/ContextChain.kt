/*
 * Holds an immutable chain of context elements nested to the left, with the newest element at the
 * right end. `plus` folds the added context into this one, `minusKey` rebuilds only the part to
 * the left of a removed element, and `get` walks leftward without recursion. Equality and hashing
 * ignore element order.
 */
package app.context

import java.io.Serializable

class ContextChain(val left: Context2, val element: ContextElement) : Context2, Serializable {
  override fun plus(context: Context2): Context2 =
    if (context === EmptyContext) this else context.fold<Context2>(this) { acc, element ->
      val removed = acc.minusKey(element.key)
      if (removed === EmptyContext) element else {
        ContextChain(removed, element)
      }
    }

  override fun minusKey(key: ContextKey): Context2 {
    if (element[key] != null) return left
    val newLeft = left.minusKey(key)
    return when {
      // Returning `this` when the key was absent avoids allocating an identical chain.
      newLeft === left -> this
      newLeft === EmptyContext -> element
      else -> ContextChain(newLeft, element)
    }
  }

  override operator fun get(key: ContextKey): ContextElement? {
    var cur: ContextChain = this
    // A loop rather than recursion keeps long chains from deepening the call stack.
    while (true) {
      cur.element[key]?.let { return it }
      val next = cur.left
      if (next !is ContextChain)
        return next[key]
      cur = next
    }
  }

  override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R =
    operation(left.fold(initial, operation), element)

  override fun toString(): String = "[" + fold("") { it, element ->
    it + (if (it == "") "" else ", ") +
      element.toString()
  } + "]"

  override fun hashCode(): Int {
    return left.hashCode() + element.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other is ContextChain) {
      // number of elements in the chain
      fun size(c: ContextChain): Int {
        // Starts at 2 because the innermost `left` is a single element, not a chain.
        var size = 2
        var cur = c.left
        while (true) {
          if (cur !is ContextChain) return size
          size++
          cur = cur.left
        }
      }
      // Equal sizes plus every element of this being found in `other` means the same elements,
      // whatever their order.
      if(size(other) != size(this)) return false
      var cur: ContextChain = this
      while (true) {
        if(other[cur.element.key] != cur.element) return false
        val next = cur.left
        if (next is ContextChain)
          cur = next
        else {
          next as ContextElement
          return other[next.key] == next
        }
      }
    }
    return false
  }

}
