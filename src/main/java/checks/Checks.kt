/*
 * Returns normally for any non-null value, and the message names the parameter.
 */
package checks

object Checks {
  @JvmStatic
  fun checkParameterNotNull(value: Any?, name: String) {
    if (value == null) throw NullPointerException("Parameter specified as non-null is null: $name")
  }
}
