/*
 * A no-op click handler; as an object, the same instance is passed every time.
 */
package compose.views

object KitchenSinkDangerButtonClick : () -> Unit {
    override fun invoke() {}
}
