package compose.components.layout

internal object ItemMenu2: () -> Unit { override fun invoke() {} }
