/*
 * Starts with ten null slots and size 0; JvmField exposes both fields to Java directly.
 */
package collection

/** The first [size] slots of [values] hold the entries. */
class ValueArray {
  @JvmField
  var values: Array<Any?> = arrayOfNulls(10)

  @JvmField
  var size = 0
}
