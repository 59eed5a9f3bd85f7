package compose.views

/**
 * Provides the click action KitchenSinkButton47 gives to its Button; invoking it does nothing.
 */
object KitchenSinkButton47Click : () -> Unit {
    override fun invoke() {
    }
}
