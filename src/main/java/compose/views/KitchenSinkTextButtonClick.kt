/*
 * A click handler for the demo text button that does nothing when invoked.
 */
package compose.views

object KitchenSinkTextButtonClick : () -> Unit {
    override fun invoke() {
    }
}
