/*
 * A shared change handler that accepts each new text value and discards it.
 */
package compose.views

object KitchenSinkMultilineInputChange: (String) -> Unit {
    override fun invoke(value: String) {
    }
}
