/*
 * Supplies the click handler for KitchenSink23's button; invoking it has no effect.
 */
package compose.views

object KitchenSink23Action : () -> Unit {
    override fun invoke() {
    }
}
