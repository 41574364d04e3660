/*
 * A singleton function object whose every call returns null as a nullable Set.
 */
package app.util

object NullSetSupplier : () -> Set<Any>? {
  override fun invoke(): Set<Any>? = null
}
