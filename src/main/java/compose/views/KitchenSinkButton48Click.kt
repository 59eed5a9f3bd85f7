package compose.views

object KitchenSinkButton48Click : () -> Unit {
    override fun invoke() {
    }
}
