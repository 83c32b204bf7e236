/*
 * An open base whose b is empty, so clearing does nothing unless a subclass overrides it.
 */
package androidx.lifecycle

/** Base of a view model; [b] is the hook run when it is cleared. */
open class X_2 {
  open fun b() {}
}
