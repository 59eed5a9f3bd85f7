package compose.views

object KitchenSink25Validator: (String) -> Unit {
    override fun invoke(value: String) {
    }
}
