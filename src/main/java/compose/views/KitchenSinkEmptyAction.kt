/*
 * A no-op function object: calling it does nothing, so it can stand wherever a () -> Unit callback
 * is required.
 */
package compose.views

internal object KitchenSinkEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
