/*
 * Supplies the no-argument click callback that KitchenSinkButton46 hands to its Button.
 */
package compose.views

object KitchenSinkButton46Click : () -> Unit {
    override fun invoke() {
    }
}
