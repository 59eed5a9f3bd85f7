package compose.views

object KitchenSink24Validator: (String) -> Unit {
    override fun invoke(value: String) {
    }
}
