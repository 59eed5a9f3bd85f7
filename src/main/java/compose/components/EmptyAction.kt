/*
 * Singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package compose.components

internal object EmptyAction : () -> Unit {
  override fun invoke() = Unit
}
