package compose.views

object KitchenSink45Action : () -> Unit {
    override fun invoke() {}
}
