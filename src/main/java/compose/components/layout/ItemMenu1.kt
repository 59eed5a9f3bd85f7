package compose.components.layout

internal object ItemMenu1: () -> Unit { override fun invoke() {} }
