package compose.views

/**
 * Serves as the click callback KitchenSinkLinkButton5 passes to its LinkButton; invoke does
 * nothing.
 */
object KitchenSinkLinkButton5Click : () -> Unit {
    override fun invoke() {
    }
}
