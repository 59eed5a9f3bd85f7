package compose.views

/**
 * Singleton implementing () -> Unit as a reusable click callback; its invoke performs no action.
 */
object KitchenSinkButton6Click : () -> Unit {
    override fun invoke() {
    }
}
